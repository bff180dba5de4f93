/*
 * Writes the binary format that StreamReader reads, through a random-access file that is created
 * if missing and opened read-write in the constructor. Writes land at the current pointer, so
 * callers seek first, and postion then reports where writing stopped. Integers are little-endian,
 * and write(String) and writeBitmap add a 4-byte length prefix, while writeString writes raw bytes
 * only. I/O errors are printed and swallowed, and postion returns -1 when the file is not open.
 */
package com.m4399.framework.storage;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * 写入编码器
 */
public class StreamWriter {
    private File file;
    private RandomAccessFile randomFile = null;

    public StreamWriter(String path) {
        this(new File(path));
    }

    public StreamWriter(File file) {
        this.file = file;
        ensureOpen();
    }

    /**
     * If the file cannot be created or opened, randomFile stays null and the later read, seek and
     * write calls do nothing.
     */
    private void ensureOpen() {
        if (randomFile == null) {
            if (file != null && !file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                randomFile = new RandomAccessFile(file, "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭写入控制器。
     */
    public void close() {
        try {
            if (randomFile != null) {
                randomFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前位置
     *
     * @return 当前位置的偏移量
     */
    public long postion() {
        try {
            if (randomFile != null) {
                return randomFile.getFilePointer();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 读取
     *
     * @param buffer 缓存
     * @param start  开始偏移量
     * @param lenght 读取大小
     */
    public void read(byte[] buffer, int start, int lenght) {
        if (randomFile != null) {
            try {
                // The byte count is not returned, so callers assume the full range was read;
                // StorageBulider uses this to move data within the same file.
                randomFile.read(buffer, start, lenght);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 跳到指定位置
     */
    public void seek(long point) {
        try {
            if (randomFile != null) {
                randomFile.seek(point);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入数据
     *
     * @param buffer 需要写入的数据
     */
    public void write(byte[] buffer) {
        // buffer.length is read here, so a null buffer throws NullPointerException before the null
        // check in the overload below.
        write(buffer, 0, buffer.length);
    }

    /**
     * 写入数据
     *
     * @param buffer 需要写入的数据
     * @param start  开始偏移量
     * @param lenght 写入大小
     */
    public void write(byte[] buffer, int start, int lenght) {
        if (buffer != null && randomFile != null) {
            try {
                randomFile.write(buffer, start, lenght);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 写入32位的整形
     *
     * @param value 需要写入的32位整形数据
     */
    public void write(int value) {
        byte[] buffer = new byte[4];
        // Little-endian: 513 is written as 01 02 00 00. The cast to byte keeps only the low 8
        // bits, so the sign-extending shift on the top byte still yields the right byte.
        buffer[0] = (byte) (value & 0xff);
        buffer[1] = (byte) ((value & 0xff00) >> 8);
        buffer[2] = (byte) ((value & 0xff0000) >> 16);
        buffer[3] = (byte) ((value & 0xff000000) >> 24);
        write(buffer);
    }

    /**
     * 写入64位的整型
     *
     * @param value 需要写入的64位整型数据
     */
    public void write(long value) {
        byte[] buffer = new byte[8];
        // Zero skips the loop because the new buffer already holds eight zero bytes, and the
        // output is the same either way.
        if (value != 0) {
            for (int index = 0; index < 8; index++) {
                buffer[index] = (byte) ((value >>> (index * 8)) & (0xFFL));
            }
        }
        write(buffer);
    }

    /**
     * 写入布尔值
     *
     * @param value 布尔值
     */
    public void write(boolean value) {
        if (randomFile != null) {
            try {
                // Writes one byte, which StreamReader.readBoolean reads back.
                randomFile.writeBoolean(value);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 写入字符串
     *
     * @param v 需要写入的字符串
     */
    public void write(String v) {
        // Null and empty strings both write a zero length, which StreamReader.readString returns
        // as an empty string.
        if (!TextUtils.isEmpty(v)) {
            try {
                byte[] buffer = v.getBytes("UTF-8");
                int lenght = buffer.length;
                write(lenght);
                if (lenght > 0) {
                    write(buffer);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            write(0);
        }
    }

    /**
     * 写入数据
     *
     * @param bitmap 需要写入数据
     */
    public void writeBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG encoding, then a length prefix and the bytes; a null bitmap writes length 0,
                // which readBitmap returns as null.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] buffer = baos.toByteArray();
                write(buffer.length);
                write(buffer);
                baos.close();
            } else {
                write(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入字符串
     *
     * @param v 需要写入的字符串
     */
    public void writeString(String v) {
        // No length prefix is written, so a reader must get the byte count some other way; null
        // and empty strings write nothing.
        if (v != null) {
            try {
                byte[] buffer = v.getBytes("UTF-8");
                if (buffer.length > 0) {
                    write(buffer);
                }
            } catch (UnsupportedEncodingException e) {
                e.fillInStackTrace();
            }
        }
    }
}
