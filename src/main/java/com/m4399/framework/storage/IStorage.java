/*
 * Implementations write themselves with save and rebuild with load; the two marker arrays are byte
 * constants shared by all implementations.
 */
package com.m4399.framework.storage;

/**
 * 可按二进制格式保存和读回的对象
 */
public interface IStorage {

    /**
     * 数据开头的键索引标记，其后是键的个数及每个键的名称、类型和位置
     */
    byte[] HAVE_KEYS = {'K', 'E', 'Y', 'S'};

    /**
     * 嵌套对象的开始标记，其后是对象数据的长度和数据
     */
    byte[] INST_BEGIN = {'I', 'N', 'S', 'T'};

    void load(ByteReader reader);

    void save(ByteWriter writer);
}
