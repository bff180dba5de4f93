/*
 * Reads back what StreamWriter produces, from a file opened read-only on first use and only if it
 * exists at that moment. Integers are little-endian, strings and bitmaps carry a 4-byte length
 * prefix, and each read starts at the current file pointer, so callers seek first. I/O errors are
 * printed and turned into fallbacks: -1 for numbers and positions, false, null or an empty string.
 * Callers cannot tell these apart from a stored -1, false or empty value.
 */
package com.m4399.framework.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 读取解码器
 */
public class StreamReader {
    private File file;
    private RandomAccessFile randomFile;

    public StreamReader(String path) {
        this(new File(path));
    }

    public StreamReader(File file) {
        this.file = file;
    }

    /**
     * Opens at most once while randomFile is null; a missing file leaves it null, so the next call
     * tries again.
     */
    private void ensureOpen() {
        if (randomFile == null && file != null && file.exists()) {
            try {
                randomFile = new RandomAccessFile(file, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void close() {
        if (randomFile != null) {
            try {
                randomFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public long getFilePointer() {
        ensureOpen();
        if (randomFile != null) {
            try {
                return randomFile.getFilePointer();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * @param buffer 缓存
     * @param start  开始偏移量
     * @param lenght 读取大小
     */
    public int read(byte[] buffer, int start, int lenght) {
        ensureOpen();
        if (randomFile != null) {
            try {
                // Returns the count actually read, which near the end of the file can be less than
                // lenght, or -1 at the end.
                return randomFile.read(buffer, start, lenght);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 读取数据
     *
     * @return 读取到的对象数据
     */
    public Bitmap readBitmap() {
        ensureOpen();
        if (randomFile != null) {
            try {
                // The length prefix is read first; zero or a negative length means no image and
                // returns null.
                int lenght = readInt32();
                if (lenght > 0) {
                    byte[] buffer = new byte[lenght];
                    randomFile.read(buffer, 0, lenght);
                    return BitmapFactory.decodeByteArray(buffer, 0, lenght);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 读取布尔值
     *
     * @return 读取到的布尔值
     */
    public boolean readBoolean() {
        ensureOpen();
        if (randomFile != null) {
            try {
                return randomFile.readBoolean();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 读取32位的整形
     *
     * @return 读取到的32位整形数据
     */
    public int readInt32() {
        ensureOpen();
        if (randomFile != null) {
            try {
                byte[] buffer = new byte[4];
                // Bytes not filled at the end of the file stay 0, so an empty file reads as 0
                // rather than -1.
                randomFile.read(buffer, 0, 4);
                // Little-endian: bytes 01 02 00 00 give 1 + 2 * 256 = 513.
                return (0 | (buffer[0] & 0xff))
                        | (buffer[1] & 0xff) << 8
                        | (buffer[2] & 0xff) << 16
                        | (buffer[3] & 0xff) << 24;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 读取64位的整型
     *
     * @return 读取到的64位整型数据
     */
    public long readInt64() {
        ensureOpen();
        if (randomFile != null) {
            try {
                long value = 0;
                byte[] buffer = new byte[8];
                randomFile.read(buffer, 0, 8);
                for (int index = 0; index < 8; index++) {
                    // Byte i supplies bits 8i to 8i+7; masking with 0xFFL keeps sign extension out
                    // of the higher bits.
                    value |= (buffer[index] & 0xFFL) << (index * 8);
                }
                return value;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 读取字符串
     *
     * @return 读取到的字符串
     */
    public String readString() {
        ensureOpen();
        if (randomFile != null) {
            int lenght = readInt32();
            // A zero or negative length returns the empty string without reading further.
            if (lenght > 0) {
                try {
                    byte[] buffer = new byte[lenght];
                    randomFile.read(buffer, 0, buffer.length);
                    // Decoded as UTF-8 to match StreamWriter.write(String).
                    return new String(buffer, 0, lenght, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * 跳到指定位置
     */
    public void seek(long point) {
        ensureOpen();
        if (randomFile != null) {
            try {
                randomFile.seek(point);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
