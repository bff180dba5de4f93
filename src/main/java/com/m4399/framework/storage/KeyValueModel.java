/*
 * Keeps one entry of a keyed store: the key name, where its header was read or written, where its
 * data sits and how long it is, plus the data and a pending replacement. The head methods read and
 * write name, data position and data length in the same order, and each first records the current
 * file or writer position as the header position.
 */
package com.m4399.framework.storage;

/**
 * 存储对象实体模型
 */

class KeyValueModel {
    /**
     * key名称
     */
    private String keyName;
    /**
     * 头文件位置
     */
    private long headPosition = -1;
    /**
     * 数据文件位置
     */
    private long dataPosition;
    /**
     * 数据文件大小
     */
    private int dataLength;
    /**
     * key下的值
     */
    private byte[] data;
    /**
     * 是否为新加入的对象
     */
    private boolean isNew;
    /**
     * 与当前数据对应的新数据*
     */
    private byte[] newData;

    public KeyValueModel() {
    }

    /**
     * Marks the model as new, so setNewData also replaces data.
     */
    public KeyValueModel(String key) {
        this.isNew = true;
        this.setKeyName(key);
    }


    public byte[] getData() {
        return data;
    }

    public int getDataLenght() {
        return dataLength;
    }

    public long getDataPostion() {
        return dataPosition;
    }

    public long getHeadPostion() {
        return headPosition;
    }

    public String getKeyName() {
        return keyName;
    }


    public byte[] getNewData() {
        return newData;
    }

    public boolean isNew() {
        return isNew;
    }

    public void loadHead(StreamReader reader) {
        this.headPosition = reader.getFilePointer();

        //key 名称
        this.keyName = reader.readString();

        //数据偏移位置
        this.dataPosition = reader.readInt64();

        //数据文件的大小
        this.dataLength = reader.readInt32();
    }

    public void saveHead(StreamWriter writer) {

        this.headPosition = writer.postion();
        //索引名称
        writer.write(this.keyName);
        //数据偏移
        writer.write(this.dataPosition);
        //数据大小
        writer.write(this.dataLength);
    }

    public void setData(byte[] data) {
        // Null is ignored, so data and dataLength keep their values.
        if (data != null) {
            this.data = data;
            this.dataLength = data.length;
        }
    }

    public void setDataPostion(long postion) {
        this.dataPosition = postion;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setNewData(byte[] newData) {
        this.newData = newData;
        // 如果它标识为新对象则，直接将新数据写入到缓存中
        if (this.isNew() && newData != null) {
            // For an entry that is not new, the value waits only in newData; data and its length
            // change only when the model is new and newData is not null.
            this.setData(newData);
        }
    }
}
