/*
 * Builds the byte form that ByteReader parses: little-endian primitives, strings with an Int32
 * byte-length prefix, and nested IStorage records framed by the instance marker and a length. The
 * put methods also note each key's type and cursor position, and toArray places those notes as a
 * key header in front of the data. Because positions come from the cursor, puts and writes made
 * after a seek land wherever the cursor points.
 */
package com.m4399.framework.storage;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * 二进制写入类
 */
public class ByteWriter {

    private BufferStream stream = null;

    // key key名
    private ArrayMap<String, KeyValueItem> keyIndex = new ArrayMap<>();

    public ByteWriter() {
        this.stream = new BufferStream();
    }

    public ByteWriter(BufferStream stream) {
        if (stream != null) {
            this.stream = stream;
        }
    }

    /**
     * Records the key with the cursor position before the value is written, so ByteReader can seek
     * straight to it; putting the same key again replaces the index entry, while the older value
     * stays in the data.
     */
    public void put(String key, boolean value) {
        int postion = this.postion();
        KeyValueItem keyValue = new KeyValueItem(key, ValueType.Boolean, postion);
        this.keyIndex.put(key, keyValue);
        this.write(value);
    }

    public void put(String key, short value) {
        int postion = this.postion();
        KeyValueItem keyValue = new KeyValueItem(key, ValueType.Int16, postion);
        this.keyIndex.put(key, keyValue);
        this.write(value);
    }

    public void put(String key, int value) {
        int postion = this.postion();
        KeyValueItem keyValue = new KeyValueItem(key, ValueType.Int32, postion);
        this.keyIndex.put(key, keyValue);
        this.write(value);
    }

    public void put(String key, long value) {
        int postion = this.postion();
        KeyValueItem keyValue = new KeyValueItem(key, ValueType.Int64, postion);
        this.keyIndex.put(key, keyValue);
        this.write(value);
    }

    public void put(String key, float value) {
        int postion = this.postion();
        KeyValueItem keyValue = new KeyValueItem(key, ValueType.Float, postion);
        this.keyIndex.put(key, keyValue);
        this.write(value);
    }

    public void put(String key, String value) {
        int postion = this.postion();
        KeyValueItem keyValue = new KeyValueItem(key, ValueType.String, postion);
        this.keyIndex.put(key, keyValue);
        this.write(value);
    }

    public void flush() {
        if (this.stream != null) {
            this.stream.flush();
        }

    }

    public int postion() {
        if (this.stream != null) {
            return this.stream.getPosition();
        }
        // -1 signals a writer built with a null stream.
        return -1;
    }

    public void saveNext(IStorage item) {
        if (item == null) {
            return;
        }
        // The item is serialized into a fresh writer first so its length is known before the
        // marker and length prefix are written, matching what ByteReader.loadNext expects.
        ByteWriter builder = new ByteWriter();
        item.save(builder);
        byte[] buffer = builder.toArray();
        this.write(IStorage.INST_BEGIN);
        this.write(buffer.length);
        this.write(buffer);
        builder.flush();
    }

    public void seek(int count) {
        if (this.stream != null) {
            this.stream.seek(count, BufferStream.SeekOrigin.Current);
        }
    }

    /**
     * With no puts the output is just a copy of the data; otherwise it is the key marker, the key
     * count, each key's name, type code and position, then the data. Positions stay relative to
     * the data's first byte, which ByteReader relies on when it re-bases.
     */
    public byte[] toArray() {
        if (this.stream != null) {
            byte[] buffer = this.stream.toArray();
            int count = this.keyIndex.size();
            if (count > 0) {
                ByteWriter builder = new ByteWriter();
                builder.write(IStorage.HAVE_KEYS);
                builder.write(count);
                for (KeyValueItem item : this.keyIndex.values()) {
                    builder.write(item.getKey());
                    builder.write(item.getType().getValue());
                    builder.write(item.getPostion());
                }
                builder.write(buffer);
                buffer = builder.stream.toArray();
            }
            return buffer;
        }
        return null;
    }

    public void write(byte[] buffer) {
        this.write(buffer, 0, buffer.length);
    }

    /**
     * Writes the UTF-8 bytes with no length prefix, unlike write(String), so the reader must know
     * the byte count; null or empty text writes nothing.
     */
    public void writeString(String value) {
        if (value != null) {
            try {
                byte[] buffer = value.getBytes("UTF-8");
                if (buffer.length > 0) {
                    this.write(buffer);
                }
            } catch (UnsupportedEncodingException e) {
                e.fillInStackTrace();
            }
        }
    }

    public void write(boolean value) {
        if (this.stream != null) {
            this.stream.writeByte((byte) (value ? 1 : 0));
        }
    }

    public void write(byte[] buffer, int offset, int count) {
        if (buffer != null && this.stream != null) {
            this.stream.write(buffer, offset, count);
        }
    }

    public void write(byte value) {
        if (this.stream != null) {
            this.stream.writeByte(value);
        }
    }

    public void write(float value) {
        int intBits = Float.floatToIntBits(value);
        byte[] buffer = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Bytes are first laid out high byte first and then reversed, so the float goes out
            // low byte first, as readFloat expects.
            buffer[i] = (byte) (intBits >> (24 - i * 8));
        }
        int len = buffer.length;
        byte[] dest = new byte[len];
        System.arraycopy(buffer, 0, dest, 0, len);
        byte temp;
        for (int i = 0; i < len / 2; ++i) {
            temp = dest[i];
            dest[i] = dest[len - i - 1];
            dest[len - i - 1] = temp;
        }
        this.write(dest);
    }

    /**
     * Little-endian: 0x1234 is written as 34 then 12.
     */
    public void write(short value) {
        byte[] buffer = new byte[2];
        buffer[0] = (byte) value;
        buffer[1] = (byte) (value >> 8);
        this.write(buffer);
    }

    public void write(int value) {
        byte[] buffer = new byte[4];
        for (int i = 0; i < 4; i++) {
            buffer[i] = (byte) (value >>> (i * 8));
        }
        this.write(buffer);
    }

    public void write(long value) {
        byte[] buffer = new byte[8];
        if (value != 0) {
            for (int i = 0; i < 8; i++) {
                buffer[i] = (byte) ((value >>> (i * 8)) & 0xFF);
            }
        }
        this.write(buffer);
    }

    public void write(String value) {
        // Null and empty text both write a length of 0, which ByteReader.readString turns back
        // into "".
        if (!TextUtils.isEmpty(value)) {
            int count;
            try {
                byte[] buffer = value.getBytes("UTF-8");
                count = buffer.length;
                this.write((int) count);
                if (count > 0) {
                    this.write(buffer);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            this.write((int) 0);
        }
    }
}
