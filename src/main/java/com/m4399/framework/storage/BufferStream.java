/*
 * Growable in-memory byte buffer with a single cursor shared by reads and writes, where length
 * marks the end of valid data and only grows when a write passes it. ByteWriter writes into one
 * and ByteReader reads from one, so callers reposition with seek or setOffset between writing and
 * reading.
 */
package com.m4399.framework.storage;

/**
 * 缓存流
 */
public class BufferStream {
    public enum SeekOrigin {Begin, Current, End}

    /**
     * Capacity of a new buffer and the step by which resize grows it.
     */
    private int bufferSize = 16384;// 默认是16K

    /* 缓存容器 */
    protected byte[] buffer = null;

    /* 当前已读取或写入的指标 */
    private int position = 0;

    /* 当前缓存的长度 */
    private int length = 0;

    public BufferStream() {
        buffer = new byte[bufferSize];
    }

    /**
     * Wraps the given array itself, with the cursor at 0 and all its bytes counted as data; a null
     * or empty array leaves buffer unset.
     */
    public BufferStream(byte[] value) {
        if (value != null && (this.length = value.length) > 0) {
            this.buffer = value;
        }
    }

    public BufferStream(int bufferSize) {
        this.bufferSize = bufferSize;
        buffer = new byte[this.bufferSize];
    }

    /* 将源的字节数组添加到尾部 */
    public int append(byte[] value) {
        if (value != null) {
            int len = value.length;
            resize(len);
            System.arraycopy(value, 0, this.buffer, this.position, len);
            this.position += len;
            if (this.position > this.length) {
                this.length = this.position;
            }
        }
        return 0;
    }

    /* 刷新缓存，将当前指标置于0位置 */
    public void flush() {
        // Resets only the cursor and keeps length, so later writes overwrite from the start while
        // the bytes past them still count as data.
        if (this.buffer == null) {
            this.buffer = new byte[this.bufferSize];
        }
        this.position = 0;
    }

    public int getBufferSize() {
        return this.bufferSize;
    }

    /* 获取当前数据的长度 */
    public int getLength() {
        return this.length;
    }

    /* 获取当前的偏移位置 */
    public int getPosition() {
        return this.position;
    }

    /* 从缓存中读取 */
    public int read(byte[] buf, int offset, int count) {
        // Returns 0 when buf is null or shorter than count, and the copy is cut to the bytes left
        // before length, so the result is how many bytes were actually read.
        if (buf == null || buf.length < count) {
            return 0;
        }
        if (this.position < this.length) {
            if (this.position + count > this.length) {
                count = this.length - this.position;
            }

            System.arraycopy(this.buffer, this.position, buf, offset, count);
            this.position += count;
            return count;
        }
        return 0;
    }

    /* 从缓存中读取一个字节 */
    public byte readByte() {
        if (this.position < this.length) {
            return this.buffer[this.position++];
        }

        return -1;
    }

    /* 重置缓存大小,如果超过原大小则重新生成 */
    protected void resize(int count) {
        // Grows to position plus count rounded up to whole bufferSize steps: with the 16K default,
        // position 16000 and count 1000 give 16000 + 16384 = 32384 bytes. Only the first length
        // bytes are copied over.
        if (this.position + count > this.buffer.length) {
            byte[] newBuffer = new byte[this.position + (
                    (count / this.bufferSize) * this.bufferSize)
                    + ((count % this.bufferSize) == 0 ? 0 : this.bufferSize)];
            System.arraycopy(this.buffer, 0, newBuffer, 0, this.length);
            this.buffer = newBuffer;
        }
    }

    /* 重置游标的位置 */
    public int seek(int offset, SeekOrigin origin) {
        // Current and Begin cap the cursor at length, while End counts offset back from length and
        // stops at 0, so length 10 with offset 3 puts the cursor at 7.
        switch (origin) {
            case Current://从当前位置开始
                this.position = this.position + offset < this.length ? this.position + offset
                        : this.length;
                break;
            case Begin://从开始位置
                this.position = offset >= this.length ? this.length : offset;
                break;
            case End://从结尾的位置
                this.position = this.length - offset > 0 ? this.length - offset : 0;
                break;
        }
        return this.position;
    }

    /* 根据偏移位置将当前游标重新定位 */
    public void setOffset(int offset) {
        if (offset < 0) {
            this.position = 0;
        } else if (offset > this.length) {
            this.position = this.length;
        } else {
            this.position = offset;
        }
    }

    /* 获取当前数据的字节数组 */
    public byte[] toArray() {
        // Returns a copy trimmed to length rather than the backing array, and an empty stream
        // gives null instead of an empty array.
        if (this.length > 0) {
            byte[] value = new byte[this.length];
            System.arraycopy(this.buffer, 0, value, 0, this.length);
            return value;
        }
        return null;
    }

    /* 将buf写入缓存 */
    public void write(byte[] buf, int offset, int count) {
        if (buf == null || buf.length < count) {
            return;
        }
        if (count <= 0) {
            return;
        }
        // Count is cut to the bytes available after offset, so the copy never reads past the end
        // of buf.
        if (count > buf.length - offset) {
            count = buf.length - offset;
        }
        this.resize(count);
        System.arraycopy(buf, offset, this.buffer, this.position, count);
        this.position += count;

        if (this.position > this.length) {
            this.length = this.position;
        }
    }

    /* 向缓存中写入一个字节 */
    public void writeByte(byte b) {
        this.resize(1);
        this.buffer[this.position++] = b;
        if (this.position > this.length) {
            this.length = this.position;
        }
    }
}
