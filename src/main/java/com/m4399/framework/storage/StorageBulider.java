/*
 * Keeps a key-to-bytes store in two files: "<name>_head.meta" holds an index and "<name>.meta"
 * holds the serialized values back to back. The index starts with the head end offset (8 bytes),
 * the data end offset (8 bytes) and the record count (4 bytes). One head record per key follows,
 * in the same order as the models list and the data blocks. loadObject reads synchronously, while
 * putObject and remove prepare on the caller's thread and hand the file edits to a
 * WriteStorageTask that takes this object's lock.
 */
package com.m4399.framework.storage;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.manager.threadpool.ThreadPoolManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 存贮控制器。
 */

public class StorageBulider {
    private String headPath;
    private String metaPath;

    private String storageName;
    /**
     * Offset just past the last head record; 0 means no index has been written yet, which addModel
     * checks to lay out a fresh file.
     */
    private long headEndPosition = 0;
    /**
     * Offset just past the last used data byte; new blocks are appended here.
     */
    private long dataEndPosition = 0;
    private StreamWriter headWriter;
    private StreamReader headReader;
    private StreamWriter dataWriter;
    private StreamReader dataReader;
    /**
     * Order here is the order of both the data blocks and the head records, which the shifting in
     * updateModel and deleteModel relies on.
     */
    private List<KeyValueModel> models;
    private ArrayMap<String, KeyValueModel> modelMap;

    public static final String STORAGE_NAME_DEFAULT = "comm";

    protected StorageBulider(String path, String storageName) {
        this.storageName = storageName;
        this.headPath = path + "/" + this.storageName + "_head.meta";
        this.metaPath = path + "/" + this.storageName + ".meta";
        headWriter = new StreamWriter(headPath);
        headReader = new StreamReader(headPath);
        models = new ArrayList<>();
        modelMap = new ArrayMap<>();
        dataWriter = new StreamWriter(metaPath);
        dataReader = new StreamReader(metaPath);
        // The header writer has already created the index file, so on a new storage readHead reads
        // an empty file as zeros and loads no records.
        readHead();
    }

    /**
     * 存在key所对应的资源
     *
     * @param key 需要查询的key
     * @return 是否存在对应的资源
     */
    public synchronized boolean exist(String key) {
        return modelMap.containsKey(key);
    }

    /**
     * 读取资源
     *
     * @param keyName 资源所对应的名称
     * @param storage 需要读取的数据结构
     * @param <T>     {@link IStorage}
     */
    public synchronized <T extends IStorage> void loadObject(String keyName, T storage) {
        if (storage == null) {
            return;
        }
        KeyValueModel value = modelMap.get(keyName);
        // An unknown key returns without calling storage.load, leaving the object as it was passed
        // in.
        if (value != null) {
            // Bytes cached on the model are used directly; otherwise the block is read from the
            // data file at its stored position and length.
            byte[] data = value.getData();
            if (data == null || data.length < 1) {
                long dataStart = value.getDataPostion();
                dataReader.seek(dataStart);
                data = new byte[value.getDataLenght()];
                dataReader.read(data, 0, data.length);
            }
            BufferStream buffer = new BufferStream(data);
            ByteReader byteReader = new ByteReader(buffer);
            storage.load(byteReader);
        }
    }

    /**
     * 保存数据
     *
     * @param keyName 资源所对应的名称
     * @param storage 需要保存的数据结构
     * @param <T>     {@link IStorage}
     */
    public synchronized <T extends IStorage> void putObject(String keyName, T storage) {
        if (storage == null) {
            return;
        }
        ByteWriter byteWriter = new ByteWriter();
        storage.save(byteWriter);
        // Serialization runs now on the caller's thread; only the file update is deferred to the
        // pool.
        final byte[] buffer = byteWriter.toArray();
        KeyValueModel value = modelMap.get(keyName);
        if (value == null) {
            value = new KeyValueModel(keyName);
        }
        // For an existing key this stages the bytes on the shared model at once, before the write
        // task runs.
        value.setNewData(buffer);
        final KeyValueModel modelToWrite = value;
        WriteStorageTask writeTask = new WriteStorageTask(storageName) {
            @Override
            public void run() {
                // The map is checked again inside the task because another put for the same key
                // may have added its model after this one was scheduled.
                synchronized (StorageBulider.this) {
                    KeyValueModel existing = modelMap.get(modelToWrite.getKeyName());
                    // A fresh model is appended only if no model for the key exists yet; if one
                    // was added in the meantime, these bytes are staged on it and rewritten
                    // instead.
                    if (modelToWrite.isNew() && existing == null) {
                        addModel(modelToWrite);
                    } else if (existing != null && existing != modelToWrite) {
                        existing.setNewData(buffer);
                        updateModel(existing);
                    } else {
                        updateModel(modelToWrite);
                    }
                }
            }
        };
        ThreadPoolManager.getInstance().addTask(writeTask);
    }

    /**
     * 删除数据
     *
     * @param key 对应的key值
     */
    public synchronized void remove(String key) {
        // The key must already be in the map, so a put whose task has not yet added the key is not
        // removed.
        final KeyValueModel value = modelMap.get(key);
        if (value == null) {
            return;
        }
        WriteStorageTask removeTask = new WriteStorageTask(storageName) {
            @Override
            public void run() {
                synchronized (StorageBulider.this) {
                    deleteModel(value);
                }
            }
        };
        ThreadPoolManager.getInstance().addTask(removeTask);
    }

    /**
     * 读取头部文件
     */
    private void readHead() {
        File headFile = new File(headPath);
        if (!headFile.exists()) {
            return;
        }
        // -1 is the reader's failure value, returned when the file could not be opened.
        long headEnd = headReader.readInt64();
        if (headEnd == -1) {
            return; // 读取失败
        }
        headEndPosition = headEnd;
        dataEndPosition = headReader.readInt64();
        int modelCount = headReader.readInt32();
        for (int index = 0; index < modelCount; index++) {
            KeyValueModel model = new KeyValueModel();
            model.loadHead(headReader);
            models.add(model);
            modelMap.put(model.getKeyName(), model);
        }
    }

    /**
     * 更新文件
     *
     * @param model 资源上下文
     */
    private void updateModel(KeyValueModel model) {
        if (model == null) {
            return;
        }

        int oldDataLenght = model.getDataLenght();
        byte[] newData = model.getNewData();
        int newDataLenght = newData == null ? 0 : newData.length;
        int index = models.indexOf(model);
        boolean isLast = index == models.size() - 1;
        // Same length: the bytes are overwritten in place and no offset changes, so the index is
        // left alone.
        if (oldDataLenght == newDataLenght) { // 替换
            model.setData(newData);
            long start = model.getDataPostion();
            dataWriter.seek(start);
            dataWriter.write(newData);
        } else if (isLast) { // 最后一项
            model.setData(newData);
            long start = model.getDataPostion();
            dataWriter.seek(start);
            dataWriter.write(newData);
            dataEndPosition = dataWriter.postion();
            headWriter.seek(model.getHeadPostion());
            model.saveHead(headWriter);
            headWriter.seek(8);
            headWriter.write(dataEndPosition);
        } else { // 有变长
            index = index + 1;
            long nextStart = models.get(index).getDataPostion();
            int restLenght = (int) (dataEndPosition - nextStart);
            byte[] restData = new byte[restLenght];
            dataWriter.seek(nextStart);
            dataWriter.read(restData, 0, restData.length);
            model.setData(newData);
            dataWriter.seek(model.getDataPostion());
            dataWriter.write(newData);
            dataWriter.write(restData);
            dataEndPosition = dataEndPosition + newDataLenght - oldDataLenght;
            headWriter.seek(model.getHeadPostion());
            model.saveHead(headWriter);
            // Later head records follow this one in the index, so they are rewritten one after
            // another from where saveHead left the writer.
            for (; index < models.size(); index++) {
                KeyValueModel nextModel = models.get(index);
                nextModel.setDataPostion(nextModel.getDataPostion() + newDataLenght - oldDataLenght);
                nextModel.saveHead(headWriter);
            }
            headEndPosition = headWriter.postion();
            headWriter.seek(0);
            headWriter.write(headEndPosition);
            headWriter.write(dataEndPosition);
        }
    }

    /**
     * 添加一个新文件
     *
     * @param newModel 资源上下文
     */
    private void addModel(KeyValueModel newModel) {
        if (newModel == null) {
            return;
        }
        int count = models.size() + 1;
        // First record: its data starts at 0, the count goes at offset 16 and the head record
        // right after it at 20, then both end offsets are written at 0 and 8.
        if (headEndPosition == 0) {
            newModel.setDataPostion(0);
            dataWriter.seek(0);
            dataWriter.write(newModel.getData());
            dataEndPosition = dataWriter.postion();
            headWriter.seek(16);
            headWriter.write(count);
            newModel.saveHead(headWriter);
            headEndPosition = headWriter.postion();
            headWriter.seek(0);
            headWriter.write(headEndPosition);
            headWriter.write(dataEndPosition);
        } else {
            // Otherwise the block is appended at the data end and its head record at the head end,
            // then the end offsets and the new count are rewritten.
            newModel.setDataPostion(dataEndPosition);
            dataWriter.seek(dataEndPosition);
            dataWriter.write(newModel.getData());
            dataEndPosition = dataWriter.postion();
            headWriter.seek(headEndPosition);
            newModel.saveHead(headWriter);
            headEndPosition = headWriter.postion();
            headWriter.seek(0);
            headWriter.write(headEndPosition);
            headWriter.write(dataEndPosition);

            /* count */
            headWriter.seek(16);
            headWriter.write(count);
        }
        models.add(newModel);
        modelMap.put(newModel.getKeyName(), newModel);
    }

    /**
     * 删除资源数据
     *
     * @param model 资源上下文
     */
    private void deleteModel(KeyValueModel model) {
        if (model == null) {
            return;
        }
        int index = models.indexOf(model);
        if (index < 0) {
            return;
        }
        boolean isLast = index == models.size() - 1;
        // Removing the last record only moves both end offsets back to that record's start.
        if (isLast) {
            dataEndPosition = model.getDataPostion();
            headEndPosition = model.getHeadPostion();
        } else {
            // Middle record: later blocks are copied down over it and each later position drops by
            // its length. Example: removing 10 bytes at 90 with the next block at 100 and data end
            // 150 copies 50 bytes to 90, giving data end 140.
            int afterBlockSize = model.getDataLenght();
            index = index + 1;
            long nextPosition = models.get(index).getDataPostion();
            int dataLenght = (int) (dataEndPosition - nextPosition);
            // 读取后面的数据
            byte[] data = new byte[dataLenght];
            dataWriter.seek(nextPosition);
            dataWriter.read(data, 0, data.length);
            dataWriter.seek(model.getDataPostion());
            dataWriter.write(data);
            dataEndPosition = dataWriter.postion();

            // 修改头文件
            headWriter.seek(model.getHeadPostion());
            for (; index < models.size(); index++) {
                KeyValueModel nextModel = models.get(index);
                nextModel.setDataPostion(nextModel.getDataPostion() - afterBlockSize);
                nextModel.saveHead(headWriter);
            }
            headEndPosition = headWriter.postion();
        }
        models.remove(model);
        modelMap.remove(model.getKeyName());
        // The header is rewritten last, with the count taken after the model has left the list.
        headWriter.seek(0);
        headWriter.write(headEndPosition);
        headWriter.write(dataEndPosition);
        headWriter.write(models.size());
    }
}
