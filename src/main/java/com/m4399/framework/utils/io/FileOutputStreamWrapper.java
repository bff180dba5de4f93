/*
 * A FileOutputStream that keeps a FileInfo, timing each close and putting the path and close
 * record in front of the stream's own toString. Each constructor opens through the matching
 * superclass constructor and records the path only after that succeeds, so a FileNotFoundException
 * leaves no record.
 */
package com.m4399.framework.utils.io;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileOutputStreamWrapper extends FileOutputStream {
    private FileInfo fileInfo = new FileInfo();

    /**
     * The plain descriptor constructor sets no path, so toString shows a null path.
     */
    @Deprecated
    public FileOutputStreamWrapper(FileDescriptor fileDescriptor) {
        super(fileDescriptor);
    }

    @Override
    public void close() throws IOException {
        FileInfo fileInfo2 = this.fileInfo;
        if (fileInfo2 != null) {
            fileInfo2.startClose();
        }
        // If super.close() throws, endClose is skipped and closeInfo stays null, so toString still
        // shows the creation stack.
        super.close();
        FileInfo fileInfo3 = this.fileInfo;
        if (fileInfo3 != null) {
            fileInfo3.endClose();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        FileInfo fileInfo2 = this.fileInfo;
        sb.append(fileInfo2 != null ? fileInfo2.toString() : "fileInfo null");
        sb.append(" ");
        sb.append(super.toString());
        return sb.toString();
    }

    public FileOutputStreamWrapper(String str) throws FileNotFoundException {
        super(str);
        this.fileInfo.setPath(str);
    }

    public FileOutputStreamWrapper(String str, boolean z) throws FileNotFoundException {
        super(str, z);
        this.fileInfo.setPath(str);
    }

    public FileOutputStreamWrapper(File file) throws FileNotFoundException {
        super(file);
        this.fileInfo.setPath(file);
    }

    public FileOutputStreamWrapper(File file, boolean z) throws FileNotFoundException {
        super(file, z);
        this.fileInfo.setPath(file);
    }

    /**
     * Writes to the given descriptor; the File is used only for the recorded path.
     */
    public FileOutputStreamWrapper(File file, FileDescriptor fileDescriptor) {
        super(fileDescriptor);
        this.fileInfo.setPath(file);
    }
}
