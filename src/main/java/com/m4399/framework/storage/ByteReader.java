/*
 * Reads values that ByteWriter produced: primitives are little-endian, strings carry an Int32
 * byte-length prefix followed by UTF-8 bytes, and nested objects sit behind the instance marker
 * and a length. When the data starts with the key marker, the constructor loads an index of key
 * name, type and position, then re-bases the stream so those positions point into the data body.
 * The get methods seek to an indexed position and read one value. Sequential reads and keyed gets
 * share one cursor, so a get moves where the next read starts.
 */
package com.m4399.framework.storage;

import android.support.v4.util.ArrayMap;

import java.io.UnsupportedEncodingException;

/**
 * 二进制读取类
 */
public class ByteReader {

    private BufferStream stream = null;

    /**
     * Maps each key name to its stored type and body position; loadKeyHeader fills it once, from
     * the constructor.
     */
    private ArrayMap<String, KeyValueItem> keyIndex = new ArrayMap<>();

    public ByteReader(BufferStream stream) {
        if (stream != null) {
            this.stream = stream;
            this.loadKeyHeader();
        }
    }

    /**
     * 检查是否为对象的头
     */
    private boolean matchesInstanceMarker() {
        // On a match the cursor stays just after the marker; on a mismatch it returns to where it
        // was, so the caller can read those bytes another way.
        byte[] buffer = IStorage.INST_BEGIN;
        int position = this.stream.getPosition();
        byte[] magic = new byte[buffer.length];
        this.stream.read(magic, 0, buffer.length);
        for (int index = 0; index < buffer.length; index++) {
            if (buffer[index] != magic[index]) {
                //对象头不匹配时，将指针复位并返回false
                this.stream.seek(position, BufferStream.SeekOrigin.Begin);
                return false;
            }
        }
        return true;
    }

    /**
     * 检查是否拥有Key头
     */
    private boolean hasKeyHeader() {
        // Compares the backing array from index 0, not from the cursor, so a key header is
        // recognised only at the very start of the data.
        byte[] buffer = IStorage.HAVE_KEYS;
        for (int index = 0; index < buffer.length; index++) {
            if (buffer[index] != this.stream.buffer[index]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 加载Key头部索引信息
     */
    private void loadKeyHeader() {

        if (!this.hasKeyHeader()) {
            return;
        }
        this.stream.setOffset(IStorage.HAVE_KEYS.length);
        int count = this.readInt32();
        for (int i = 0; i < count; i++) {
            String key = this.readString();
            ValueType type = ValueType.valueOf(this.readByte());
            int postion = this.readInt32();
            KeyValueItem item = new KeyValueItem(key, type, postion);
            this.keyIndex.put(key, item);
        }
        // ByteWriter recorded the positions before it put the header in front of the data, so the
        // rest is copied into a new stream whose offset 0 is the first body byte.
        int start = this.stream.getPosition();
        int len = this.stream.getLength() - start;
        byte[] buffer = new byte[len];
        this.stream.read(buffer, 0, len);
        this.stream = new BufferStream(buffer);
    }

    public boolean getBoolean(String key) {
        KeyValueItem item = this.keyIndex.get(key);
        // A missing key and a type mismatch both give the default, false here; the other getters
        // return -1 or an empty string the same way.
        if (item != null && item.getType() == ValueType.Boolean) {
            this.stream.seek(item.getPostion(), BufferStream.SeekOrigin.Begin);
            return this.readBoolean();
        }
        return false;
    }

    public float getFloat(String key) {
        KeyValueItem item = this.keyIndex.get(key);
        if (item != null && item.getType() == ValueType.Float) {
            this.stream.seek(item.getPostion(), BufferStream.SeekOrigin.Begin);
            return this.readFloat();
        }
        return -1;
    }

    public Short getInt16(String key) {
        KeyValueItem item = this.keyIndex.get(key);
        if (item != null && item.getType() == ValueType.Int16) {
            this.stream.seek(item.getPostion(), BufferStream.SeekOrigin.Begin);
            return this.readInt16();
        }
        return -1;
    }

    public Integer getInt32(String key) {
        KeyValueItem item = this.keyIndex.get(key);
        if (item != null && item.getType() == ValueType.Int32) {
            this.stream.seek(item.getPostion(), BufferStream.SeekOrigin.Begin);
            return this.readInt32();
        }
        return -1;
    }

    public Long getInt64(String key) {
        KeyValueItem item = this.keyIndex.get(key);
        if (item != null && item.getType() == ValueType.Int64) {
            this.stream.seek(item.getPostion(), BufferStream.SeekOrigin.Begin);
            return this.readInt64();
        }
        return (long) -1;
    }

    public String getString(String key) {
        KeyValueItem item = this.keyIndex.get(key);
        if (item != null && item.getType() == ValueType.String) {
            this.stream.seek(item.getPostion(), BufferStream.SeekOrigin.Begin);
            return this.readString();
        }
        return "";
    }

    public void loadNext(IStorage item) {
        if (item == null) {
            return;
        }
        //检查对象头
        if (!this.matchesInstanceMarker()) {
            // Without the marker nothing is read, and the item keeps its current state.
            return;
        }
        //数组长度
        int len = this.readInt32();
        byte[] buffer = new byte[len];
        this.read(buffer, 0, len);
        // The nested bytes get their own reader so the item sees its own key header and offsets,
        // and this reader's cursor ends after the whole record.
        ByteReader rbuf = new ByteReader(new BufferStream(buffer));
        item.load(rbuf);
    }

    public int read(byte[] buf, int offset, int count) {
        return this.stream.read(buf, offset, count);
    }

    public Boolean readBoolean() {
        return this.stream.readByte() == 1;
    }

    public byte readByte() {
        return this.stream.readByte();
    }

    public byte[] readBytes(int count) {
        byte[] buffer = new byte[count];
        this.stream.read(buffer, 0, count);
        return buffer;
    }

    public char readChar() {
        if (this.stream != null) {
            return (char) this.stream.readByte();
        }
        return 0;
    }

    /**
     * Decodes count bytes as UTF-8, so the array can hold fewer chars than count when multi-byte
     * characters occur.
     */
    public char[] readChars(int count) {
        byte[] buffer = new byte[count];
        this.stream.read(buffer, 0, count);
        try {
            String str = new String(buffer, 0, count, "UTF-8");
            return str.toCharArray();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Float readFloat() {
        if (this.stream != null) {
            byte[] buffer = new byte[4];
            this.stream.read(buffer, 0, 4);
            int accum = 0;
            // Low byte first, matching ByteWriter.write(float), which reverses its big-endian
            // bytes before writing.
            accum = accum | (buffer[0] & 0xFF) << 0;
            accum = accum | (buffer[1] & 0xFF) << 8;
            accum = accum | (buffer[2] & 0xFF) << 16;
            accum = accum | (buffer[3] & 0xFF) << 24;
            return Float.intBitsToFloat(accum);
        }
        return (float) -1.0;
    }

    public Short readInt16() {
        short n = -1;
        if (this.stream != null) {
            byte[] buffer = new byte[2];
            this.stream.read(buffer, 0, 2);
            n = (short) (buffer[0] & 0xff | (buffer[1] & 0xff) << 8);
        }
        return n;
    }

    public Integer readInt32() {
        if (this.stream != null) {
            byte[] buffer = new byte[4];
            this.stream.read(buffer, 0, 4);
            // Little-endian: the bytes 01 02 00 00 give 0x0201, which is 513.
            return buffer[0] & 0xff | (buffer[1] & 0xff) << 8 | (buffer[2] & 0xff) << 16
                    | (buffer[3] & 0xff) << 24;
        }
        return -1;
    }

    public Long readInt64() {
        long n = -1;
        if (this.stream != null) {
            byte[] buffer = new byte[8];
            this.stream.read(buffer, 0, 8);
            n = 0;
            for (int i = 0; i < 8; i++) {
                n |= (buffer[i] & 0xFFL) << (8 * i);
            }
        }
        return n;
    }

    public String readString() {
        if (this.stream != null) {
            int len = this.readInt32();
            // A length of 0 or less, which ByteWriter writes for null or empty text, yields "".
            if (len > 0) {
                try {
                    byte[] buffer = new byte[len];
                    this.stream.read(buffer, 0, len);
                    return new String(buffer, 0, len, "UTF-8");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
        return "";
    }
}
