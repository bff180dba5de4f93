/*
 * Keeps recent DraftModel objects in memory by draft key, evicting the least recently used entries
 * once the size limit is passed.
 */
package com.m4399.forums.models.draft;

import com.bumptech.glide.util.LruCache;

/**
 * 草稿内存缓存
 */
public class DraftMemoryCache extends LruCache<String, DraftModel> {
    @Override
    public void clearMemory() {
        super.clearMemory();
    }

    public DraftMemoryCache(int size) {
        super(size);
    }
}
