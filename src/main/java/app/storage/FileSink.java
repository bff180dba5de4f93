package app.storage;

import java.io.IOException;

/**
 * Interface for writing bytes to local files.
 */
public interface FileSink {
    /**
     * Writes the given bytes to the file.
     */
    void write(byte[] buffer, int offset, int count) throws IOException;

    /**
     * Set the file pointer.
     */
    void seek(long position) throws IOException;

    /**
     * Set the file length.
     */
    void setLength(long size) throws IOException;

    /** Flush and sync contents to disk. */
    void flushAndSync() throws IOException;

    /**
     * Release all system resources for writing to this sink.
     */
    void close() throws IOException;
}
