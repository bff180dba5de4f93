/*
 * A RandomAccessFile that keeps a FileInfo with its path and wraps close() in startClose and
 * endClose to time the close. The mode string passes unchanged to the superclass constructor, and
 * the path is recorded only once that constructor returns.
 */
package com.m4399.framework.utils.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessFileWrapper extends RandomAccessFile {
    private FileInfo fileInfo = new FileInfo();

    @Override
    public void close() throws IOException {
        FileInfo fileInfo2 = this.fileInfo;
        if (fileInfo2 != null) {
            fileInfo2.startClose();
        }
        super.close();
        FileInfo fileInfo3 = this.fileInfo;
        if (fileInfo3 != null) {
            fileInfo3.endClose();
        }
    }

    public RandomAccessFileWrapper(String str, String str2) throws FileNotFoundException {
        super(str, str2);
        this.fileInfo.setPath(str);
    }

    public RandomAccessFileWrapper(File file, String str) throws FileNotFoundException {
        super(file, str);
        this.fileInfo.setPath(file);
    }
}
