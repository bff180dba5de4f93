/*
 * Stores a list of boxed primitives and strings, writing each element as a ValueType text followed
 * by its value, so load can rebuild the same boxed types in order.
 */
package com.m4399.framework.storage;

import java.util.ArrayList;

public class BaseArrayStorage implements IStorage {
    private ArrayList values;

    public BaseArrayStorage(ArrayList values) {
        this.values = values;
        if (values == null) {
            throw new NullPointerException("list can not be empty");
        }
    }

    @Override
    public void load(ByteReader reader) {
        // Each element read here is a type text, turned back by ValueType.valueOf (which throws
        // for an unknown name), followed by the value in that type's encoding.
        int len = reader.readInt32();
        // Elements are appended to whatever the list already holds, since the list is not cleared
        // first.
        for (int i = 0; i < len; i++) {
            ValueType type = ValueType.valueOf(reader.readString());
            switch (type) {
                case Boolean:
                    values.add(reader.readBoolean());
                    break;
                case Float:
                    values.add(reader.readFloat());
                    break;
                case Int16:
                    values.add(reader.readInt16());
                    break;
                case Int32:
                    values.add(reader.readInt32());
                    break;
                case Int64:
                    values.add(reader.readInt64());
                    break;
                case String:
                    values.add(reader.readString());
                    break;
            }
        }
    }

    @Override
    public void save(ByteWriter writer) {
        writer.write(values.size());
        // Short maps to Int16, Integer to Int32 and Long to Int64; a list holding 5 and "a" writes
        // count 2, the Int32 text with four little-endian bytes, then the String text with length
        // 1 and the byte for 'a'.
        for (Object obj : values) {
            if (obj instanceof String) {
                writer.write(ValueType.String.toString());
                writer.write((String) obj);
            } else if (obj instanceof Boolean) {
                writer.write(ValueType.Boolean.toString());
                writer.write((Boolean) obj);
            } else if (obj instanceof Float) {
                writer.write(ValueType.Float.toString());
                writer.write((Float) obj);
            } else if (obj instanceof Short) {
                writer.write(ValueType.Int16.toString());
                writer.write((Short) obj);
            } else if (obj instanceof Integer) {
                writer.write(ValueType.Int32.toString());
                writer.write((Integer) obj);
            } else if (obj instanceof Long) {
                writer.write(ValueType.Int64.toString());
                writer.write((Long) obj);
            } else {
                // Any other element type stops the save with TypeNotPresentException, and the part
                // already written stays in the writer.
                throw new TypeNotPresentException(obj.getClass().getName(), null);
            }
        }
    }
}
