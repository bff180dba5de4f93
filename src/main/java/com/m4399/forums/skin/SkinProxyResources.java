/*
 * Wraps the app's Resources so that values of app-package ids come from a separate skin Resources
 * when it holds an entry of the same name, and from the base resources otherwise. getValue and
 * getValueForDensity send 0x7F ids through resolveSkinId. That method maps a base id to a skin id
 * by way of its resource name, caching hits in skinIds and misses in missingIds. getResourceName
 * keeps its own small name cache, and all of these caches are guarded by the instance lock. A
 * separate table of ref-counted drawable constant states backs releasing and evicting drawables,
 * and static helpers do this only under low memory.
 */
package com.m4399.forums.skin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;

import com.m4399.forumslib.utils.BitmapUtils;
import com.m4399.forumslib.utils.MemoryHandler;
import com.m4399.forumslib.utils.MyLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class SkinProxyResources extends Resources {


    /**
     * Source of skin values; when null, resolveSkinId always returns 0 and every lookup falls
     * through to the base resources.
     */
    protected Resources skinResources;

    protected String skinPackage;

    /**
     * Maps base id to skin id for names found in the skin; because a get miss also yields 0,
     * misses are tracked separately in missingIds.
     */
    protected SparseIntArray skinIds = new SparseIntArray();

    /**
     * Records base ids whose name is absent from the skin, storing the id itself as a non-zero
     * marker so later calls return 0 without another getIdentifier lookup.
     */
    protected SparseIntArray missingIds = new SparseIntArray();

    /**
     * Slot i holds the id whose name sits in nameCache[i]; both arrays must stay length 16 to
     * match the 0xF index mask in getResourceName.
     */
    protected int[] nameCacheIds = new int[16];

    protected String[] nameCache = new String[16];

    protected String skinName;

    /**
     * Shares the parent's assets, display metrics and configuration, so any id not redirected to
     * the skin resolves against the same data as the parent.
     */
    public SkinProxyResources(String skinPackage, Resources skinResources, Resources parent, String name) {
        super(parent.getAssets(), parent.getDisplayMetrics(), parent.getConfiguration());
        new LongSparseArray<>();
        new SparseArray<>();
        this.skinResources = skinResources;
        this.skinPackage = skinPackage;
        this.skinName = name;
    }

    /**
     * Returns the skin id for resId, or 0 when the base value should be used. Under low memory it
     * returns 0 before touching the caches, so nothing is recorded in that state. Otherwise it
     * checks missingIds, then skinIds, and only on a first lookup goes resId to name to skin
     * getIdentifier, storing the outcome in one of the two caches.
     */
    public synchronized int resolveSkinId(int resId){

        if(MemoryHandler.isLowMemory()){

            return 0;
        }
        if (resId == 0 || skinResources == null) {
            return 0;
        }

        if (missingIds.get(resId) > 0) {
            return 0;
        }

        int skinId = skinIds.get(resId);
        if (skinId != 0) {
            return skinId;
        }

        String resourceName = getResourceName(resId);
        // Covers both the empty string for id 0 and the null from a failed name lookup; neither is
        // recorded as missing, so such ids are looked up again on every call.
        if (TextUtils.isEmpty(resourceName)) {
            return 0;
        }

        // The name goes in with a null type and skinPackage as the default package; 0 means the
        // skin has no such entry.
        int skinResId = skinResources.getIdentifier(resourceName, null, skinPackage);
        if (skinResId == 0) {
            missingIds.put(resId, resId);
        } else {
            skinIds.put(resId, skinResId);
        }

        return skinResId;
    }

    @Override
    public synchronized String getResourceName(int resId) throws NotFoundException {
        if (resId == 0) {
            return "";
        }

        int i = resId & 0xF;
        if (nameCacheIds[i] == resId) {
            return nameCache[i];
        }
        try {
            String result = super.getResourceName(resId);
            nameCacheIds[i] = resId;
            nameCache[i] = result;
            return result;
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public void getValue(int id, TypedValue outValue, boolean resolveRefs) throws NotFoundException {
        // only ids of the application package (0x7F) are looked up in the skin
        if ((id & 0x7F000000) != 0x7F000000) {
            super.getValue(id, outValue, resolveRefs);
            return;
        }

        // On a skin hit outValue is filled from skinResources, so it then describes the skin
        // resource rather than the requested id.
        int skinId = resolveSkinId(id);
        if (skinId != 0) {
            skinResources.getValue(skinId, outValue, resolveRefs);
        } else {
            super.getValue(id, outValue, resolveRefs);
        }

        // describeValue calls resolveSkinId again on the result's resourceId, which is normally
        // answered from the caches.
        Log.v("ProxyResources", "get " + describeValue(outValue));
    }

    @Override
    public void getValueForDensity(int id, int density, TypedValue outValue, boolean resolveRefs) throws NotFoundException {

        if ((id & 0x7F000000) != 0x7F000000) {
            super.getValueForDensity(id, density, outValue, resolveRefs);
            return;
        }
        int skinId = resolveSkinId(id);
        if (skinId != 0) {
            skinResources.getValueForDensity(skinId, density, outValue, resolveRefs);
        } else {
            super.getValueForDensity(id, density, outValue, resolveRefs);
        }

        Log.v("ProxyResources", "getValueForDensity " + describeValue(outValue));
    }

    @Override
    public String toString() {
        return SkinProxyResources.class.getSimpleName() + "{" + skinName + "}";
    }

    /**
     * Builds a log string of the resolved skin id in hex plus the TypedValue, appending the
     * resource name when the value carries no string.
     */
    protected String describeValue(TypedValue value) {
        StringBuilder sb = new StringBuilder();
        sb.append(" skinId:").append(formatValue(resolveSkinId(value.resourceId))).append(" ");
        if (TextUtils.isEmpty(value.string)) {
            sb.append(value + ",name:" + getResourceName(value.resourceId));
        } else {
            sb.append(value.toString());
        }

        return sb.toString();
    }

    /**
     * Numbers are shown as hex of their int value, so 255 becomes 0xff; null becomes the text
     * null.
     */
    protected String formatValue(Object value) {
        if (value == null) {
            return "null";
        }

        if (value instanceof Number) {
            return "0x" + Integer.toHexString(((Number) value).intValue());
        } else {
            return value.toString();
        }
    }

    /**
     * Weak reference whose count rises by one on each get and falls by one on each release;
     * release returns the new count.
     */
    static class RefCountedReference<T> extends WeakReference<T> {

        private volatile int refCount;

        public int release(){
            return --refCount;
        }

        @Override
        public T get() {
            refCount++;
            return super.get();
        }

        protected RefCountedReference() {
            super(null);
        }
    }

    /**
     * Entries are removed by releaseDrawable and evictDrawable when their state is the same object
     * as a drawable's constant state.
     */
    protected LongSparseArray<RefCountedReference<Drawable.ConstantState>> constantStates = new LongSparseArray<>();

    static {
        Class<?>[] lookupKey = {TypedValue.class, int.class};
    }

    /**
     * Scans constantStates for the entry whose state is identical to the drawable's constant
     * state. Each visited entry gets a get balanced by a release. A match then takes one more
     * release, and the entry is dropped and the drawable destroyed when that reaches 0 or force is
     * set. Destroyed drawables are gathered in pending and evicted after the loop, because
     * evictDrawable walks constantStates itself.
     */
    public void releaseDrawable(Drawable drawable,boolean force) {

        final ArrayList<Drawable> pending = new ArrayList<Drawable>();
        if(drawable == null){
            return;
        }
        MyLog.debug("release resource :{}",drawable);
        for(int i = 0; i < constantStates.size(); i++) {

            RefCountedReference<Drawable.ConstantState> entry = constantStates.valueAt(i);
            if(entry == null){
                continue;
            }

            Drawable.ConstantState state = entry.get();
            entry.release();
            if(state == null || state != drawable.getConstantState()){
                continue;
            }

            if(entry.release() == 0 || force){
                constantStates.remove(constantStates.keyAt(i));
                BitmapUtils.destroyDrawable(drawable, new BitmapUtils.DestroyCallback() {
                    @Override
                    public void destroy(Drawable drawable) {
                        pending.add(drawable);
                    }
                });
            }

        }

        for(Drawable entry:pending){

            evictDrawable(entry);
        }

        // Asks the runtime for a garbage collection so memory from the destroyed drawables can be
        // reclaimed.
        Runtime.getRuntime().gc();
    }

    /**
     * Drops every entry whose state is the drawable's constant state, without destroying anything;
     * each get is paired with a release, so the counts of visited entries end unchanged.
     */
    public void evictDrawable(Drawable drawable) {

        Drawable.ConstantState constantState = drawable.getConstantState();
        for(int i = 0; i < constantStates.size(); i++){

            RefCountedReference<Drawable.ConstantState> entry = constantStates.valueAt(i);
            if(entry == null){
                continue;
            }

            Drawable.ConstantState state = entry.get();
            entry.release();
            if(state == null || state != constantState){
                continue;
            }

            constantStates.remove(constantStates.keyAt(i));
        }
    }

    /**
     * Acts only when MemoryHandler reports low memory and the context's Resources is this proxy;
     * force is passed, so the reference count of a matching entry is ignored.
     */
    public static void releaseLowMemoryDrawable(Context context, Drawable drawable){

        if(MemoryHandler.isLowMemory()){

            Resources resources = context.getResources();
            if(resources instanceof SkinProxyResources){
                ((SkinProxyResources) resources).releaseDrawable(drawable, true);
            }

        }
    }

    /**
     * Under low memory, loads the drawable for resId through the proxy and drops its cache entry;
     * getDrawable throws NotFoundException for an unknown id.
     */
    public static void evictLowMemoryDrawable(Context context, int resId){

        if(MemoryHandler.isLowMemory()){

            Resources resources = context.getResources();
            if(resources instanceof SkinProxyResources){
                ((SkinProxyResources) resources).evictDrawable(((SkinProxyResources) resources).getDrawable(resId));
            }
        }
    }
}
