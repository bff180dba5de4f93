/*
 * Writes bytes to a local file through a buffered stream that is built on the same file descriptor
 * as a read-write RandomAccessFile. seek and setLength act on the RandomAccessFile, while write
 * goes through the buffer. flushAndSync must be called for buffered bytes to reach the descriptor
 * and storage.
 */
package app.storage;

import com.m4399.framework.utils.io.FileOutputStreamWrapper;
import com.m4399.framework.utils.io.RandomAccessFileWrapper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SyncedFileWriter implements FileSink {
    private final RandomAccessFile randomAccessFile;
    private final FileDescriptor fileDescriptor;
    private BufferedOutputStream outputStream;

    public SyncedFileWriter(File file) throws IOException {
        this.randomAccessFile = new RandomAccessFileWrapper(file, "rw");
        this.fileDescriptor = this.randomAccessFile.getFD();
        this.outputStream = new BufferedOutputStream(new FileOutputStreamWrapper(file, this.fileDescriptor));
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        this.outputStream.write(buffer, offset, count);
    }

    @Override
    public void seek(long position) throws IOException {
        this.randomAccessFile.seek(position);
    }

    @Override
    public void setLength(long length) throws IOException {
        this.randomAccessFile.setLength(length);
    }

    @Override
    public void flushAndSync() throws IOException {
        // The buffer is flushed before sync, so the bytes still held in memory are included in
        // what is synced to disk.
        this.outputStream.flush();
        this.fileDescriptor.sync();
    }

    @Override
    public void close() throws IOException {
        // The RandomAccessFile is closed in finally, so its descriptor is released even when
        // closing the stream throws.
        try {
            this.outputStream.close();
        } finally {
            this.randomAccessFile.close();
        }

    }
}
