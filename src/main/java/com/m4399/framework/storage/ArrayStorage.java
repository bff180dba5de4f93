/*
 * Serializes a list of IStorage elements as an Int32 count followed by one nested record per
 * element, written through ByteWriter.saveNext and read back through ByteReader.loadNext.
 */
package com.m4399.framework.storage;

import java.util.ArrayList;

/**
 * 数组变量存储类
 *
 * @param <T> 保存类型
 */
public class ArrayStorage<T extends IStorage> implements IStorage {
    private ArrayList<T> items;

    public ArrayStorage(ArrayList<T> items) {
        if (items == null) {
            throw new NullPointerException("list can not be empty");
        }
        this.items = items;
    }

    /**
     * Subclasses override this to supply an empty element for load to fill; returning null, as
     * here, skips the element without reading its bytes.
     */
    protected T createInstance() {
        return null;
    }

    @Override
    public void load(ByteReader reader) {
        this.items.clear();
        int len = reader.readInt32();
        for (int i = 0; i < len; i++) {
            T item = this.createInstance();
            if (item != null) {
                reader.loadNext(item);
                this.items.add(item);
            }
        }
    }

    @Override
    public void save(ByteWriter writer) {
        writer.write(this.items.size());
        for (int i = 0; i < this.items.size(); i++) {
            T item = this.items.get(i);
            writer.saveNext(item);
        }
    }
}
