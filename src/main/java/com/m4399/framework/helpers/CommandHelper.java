/*
 * Runs a list of commands in one sh or su process by writing them to its standard input. It then
 * waits for the shell to exit and returns the exit code, optionally with the collected output.
 * CommandResult carries that code and the two texts back to the caller.
 */
package com.m4399.framework.helpers;

import com.m4399.framework.utils.FileUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 在shell（或root shell）中依次执行命令
 */
public class CommandHelper {

    private static final String COMMAND_SH = "sh";
    private static final String COMMAND_SU = "su";
    private static final String COMMAND_EXIT = "exit\n";
    private static final String COMMAND_LINE_END = "\n";

    /**
     * @param commands        要执行的命令
     * @param isRoot          是否用root身份执行
     * @param isNeedResultMsg 是否收集标准输出和错误输出
     */
    public static CommandResult execCommand(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
        // Stays -1 when nothing ran: on empty input, on an IOException, or on an interrupt before
        // waitFor returned.
        int result = -1;
        if (commands == null || commands.length == 0) {
            return new CommandResult(result, null, null);
        }

        Process process = null;
        BufferedReader successReader = null;
        BufferedReader errorReader = null;
        DataOutputStream os = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        try {
            // A single shell process runs every command, so a cd or a variable set by one command
            // holds for the next. Null entries are skipped, and the rest are written in array
            // order.
            process = Runtime.getRuntime().exec(isRoot ? COMMAND_SU : COMMAND_SH);
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                if (command == null) {
                    continue;
                }
                os.write(command.getBytes());
                os.writeBytes(COMMAND_LINE_END);
                os.flush();
            }
            // exit ends the shell after the last command. Without it, the shell would wait for
            // more input and waitFor would not return.
            os.writeBytes(COMMAND_EXIT);
            os.flush();

            // Lines are appended without separators, so output "a\nb" comes back as "ab". Standard
            // output is read to its end before standard error is read.
            if (isNeedResultMsg) {
                successMsg = new StringBuilder();
                errorMsg = new StringBuilder();
                successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                while ((line = successReader.readLine()) != null) {
                    successMsg.append(line);
                }
                while ((line = errorReader.readLine()) != null) {
                    errorMsg.append(line);
                }
            }
            // This is the shell's exit code, which after a plain exit is the status of the last
            // command.
            result = process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller, and result stays -1.
            Thread.currentThread().interrupt();
        } finally {
            FileUtils.closeSilent(os, successReader, errorReader);
            if (process != null) {
                process.destroy();
            }
        }
        // Both texts are null unless isNeedResultMsg was true.
        return new CommandResult(result, successMsg == null ? null : successMsg.toString(),
                errorMsg == null ? null : errorMsg.toString());
    }

    /**
     * 命令执行结果：result为进程退出码，-1表示未能执行
     */
    public static class CommandResult {
        public int result;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
