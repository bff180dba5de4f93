/*
 * Stores a string-keyed map whose values are boxed primitives, strings or nested IStorage objects.
 * Save writes the entry count, then for each entry the key, a type text and the value, and nested
 * objects add their class name and a framed record from ByteWriter.saveNext. Load reads the same
 * layout into the map and asks createInstance for an empty object whenever a nested one appears.
 */
package com.m4399.framework.storage;

import java.util.Map;

/**
 * Map存储
 */
public class MapStorage implements IStorage {
    private Map<String, Object> map;

    public MapStorage(Map map) {
        if (map == null) {
            throw new NullPointerException("list can not be empty");
        }
        this.map = map;
    }

    /**
     * Subclasses map the saved class name to a new empty instance; the null returned here makes
     * load throw on the first nested entry.
     */
    protected IStorage createInstance(String className) {
        return null;
    }

    @Override
    public void load(ByteReader reader) {
        String key, valueType;
        ValueType type;
        // Entries are put into the existing map, so keys that are already present but absent from
        // the data are kept.
        int len = reader.readInt32();
        for (int i = 0; i < len; i++) {
            key = reader.readString();
            valueType = reader.readString();

            // Save writes "IStorage" for nested values; any other text must be a ValueType name,
            // or valueOf throws.
            if (valueType.equals("IStorage")) {
                String className = reader.readString();
                IStorage item = this.createInstance(className);
                if (item == null) {
                    throw new NullPointerException(className);
                }

                reader.loadNext(item);
                this.map.put(key, item);
            } else {
                type = ValueType.valueOf(valueType);
                switch (type) {
                    case Boolean:
                        this.map.put(key, reader.readBoolean());
                        break;
                    case Float:
                        this.map.put(key, reader.readFloat());
                        break;
                    case Int16:
                        this.map.put(key, reader.readInt16());
                        break;
                    case Int32:
                        this.map.put(key, reader.readInt32());
                        break;
                    case Int64:
                        this.map.put(key, reader.readInt64());
                        break;
                    case String:
                        this.map.put(key, reader.readString());
                        break;
                }
            }

        }
    }

    @Override
    public void save(ByteWriter writer) {
        writer.write(this.map.size());
        Object value;
        // Entries are written in the map's own key iteration order, and load only needs each key
        // to sit next to its value.
        for (String key : this.map.keySet()) {
            writer.write(key);
            value = this.map.get(key);
            if (value instanceof String) {
                writer.write(ValueType.String.toString());
                writer.write((String) value);
            } else if (value instanceof Boolean) {
                writer.write(ValueType.Boolean.toString());
                writer.write((Boolean) value);
            } else if (value instanceof Float) {
                writer.write(ValueType.Float.toString());
                writer.write((Float) value);
            } else if (value instanceof Short) {
                writer.write(ValueType.Int16.toString());
                writer.write((Short) value);
            } else if (value instanceof Integer) {
                writer.write(ValueType.Int32.toString());
                writer.write((Integer) value);
            } else if (value instanceof Long) {
                writer.write(ValueType.Int64.toString());
                writer.write((Long) value);
            } else if (value instanceof IStorage) {
                // The marker text, then the class name, then the framed record is the order in
                // which load reads them back.
                writer.write("IStorage");
                writer.write(value.getClass().getName());
                writer.saveNext((IStorage) value);
            } else {
                throw new TypeNotPresentException(value.getClass().getName(), null);
            }
        }
    }
}
