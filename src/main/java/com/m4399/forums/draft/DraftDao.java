/*
 * Persists forum drafts through the app's ContentResolver and turns stored rows back into
 * DraftModel objects. Each draft has one row, found by its key. Saving and deleting each run on an
 * AsyncTask, so callers return at once and the database work happens off the main thread. Loading
 * goes through the inherited CursorDataLoader: loadByKey fills its query fields before calling
 * load, and each resulting row passes through parseCursor. A draft's key both identifies its row
 * and, by its last digit, gives its DraftType.
 */
package com.m4399.forums.draft;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.m4399.forums.R;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.database.TableRegistry;
import com.m4399.forums.loader.CursorDataLoader;
import com.m4399.forums.models.PictureInfo;
import com.m4399.forums.models.draft.DraftModel;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿业务逻辑类
 * 包含查找、删除、保存草稿
 */
public class DraftDao extends CursorDataLoader<DraftModel> {

    private final Uri draftUri = TableRegistry.draftUri;

    /**
     * Maps model fields to column names, which must stay in step with the projection in loadByKey
     * and the reads in parseCursor; renaming a column here means renaming it there too.
     */
    private ContentValues toContentValues(DraftModel draftModel) {
        ContentValues values = new ContentValues();
        values.put("key", draftModel.getKey());
        values.put("content", draftModel.getContent());
        values.put("imgs", draftModel.getSavePics());
        values.put("operate_type", draftModel.getOpreateType());
        values.put("identification", draftModel.getIdentification());
        values.put("extra", draftModel.getExtras());
        return values;
    }

    /**
     * 保存草稿
     */
    public void saveOrUpdate(final DraftModel model) {
        if (model == null) return;
        // The result is an Integer so three outcomes reach onPostExecute: null when the query gave
        // no cursor, 0 on failure, and a positive row count on success.
        new AsyncTask<DraftModel, Void, Integer>() {
            @Override
            protected Integer doInBackground(DraftModel... params) {
                Cursor cursor = null;
                try {
                    DraftModel draft = params[0];
                    ContentResolver contentResolver = ForumsApplication.getApplication().getContentResolver();
                    ContentValues values = toContentValues(draft);
                    String[] arg = new String[]{draft.getKey()};
                    // An existing row is looked up by key first to choose between insert and
                    // update; only the row count is used, so the content column is just a minimal
                    // projection.
                    cursor = contentResolver.query(draftUri, new String[]{"content"}, "key=?", arg, null);
                    if (cursor == null) {
                        return null;
                    }
                    if (cursor.getCount() == 0) {
                        //新增
                        if (contentResolver.insert(draftUri, values) != null) {
                            // insert signals success by returning a non-null row Uri, so success
                            // becomes 1 to match the update branch's row count.
                            return 1;
                        }
                    } else {
                        return contentResolver.update(draftUri, values, "key=?", arg);
                    }
                } catch (Exception e) {
                    MyLog.e("DraftDBProvider更新插入操作异常", e.toString());
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
                // Reached when insert returns null or any step throws; the error is only logged,
                // and no toast follows.
                return 0;
            }

            @Override
            protected void onPostExecute(Integer rows) {
                if (rows == null) return;
                // Runs on the main thread; the saved toast appears only for new topic and new feed
                // drafts, so reply drafts save silently.
                if (rows > 0 && (model.getType() == DraftType.POST_FEED || model.getType() == DraftType.POST_TOPIC)) {
                    ForumsToastUtil.showSuccess(ForumsApplication.getApplication().getResources().getString(R.string.m4399_common_saved));
                }
            }
        }.execute(model);
    }

    /**
     * 加载草稿的内容
     */
    public void loadByKey(final DraftModel model) {
        if (model == null) return;
        // These are inherited query fields and must all be set before load(draftUri) so the query
        // selects this draft's key; the rows come back as DraftModel objects built by parseCursor.
        async = true;
        projection = new String[]{"key",
                "content",
                "imgs",
                "operate_type",
                "identification",
                "extra"};
        selection = "key=?";
        selectionArgs = new String[]{model.getKey()};
        load(draftUri);
    }

    /**
     * 删除草稿
     */
    public void deleteByKey(final DraftModel model) {
        if (model == null) return;
        new AsyncTask<DraftModel, Void, Void>() {

            @Override
            protected Void doInBackground(DraftModel... params) {
                DraftModel draft = params[0];
                ContentResolver contentResolver = ForumsApplication.getApplication().getContentResolver();
                String[] args = new String[]{draft.getKey()};
                // Nothing is reported back; a key with no row simply deletes nothing.
                contentResolver.delete(draftUri, "key=?", args);
                return null;
            }
        }.execute(model);
    }

    @Override
    protected DraftModel parseCursor(Cursor cursor) {
        String key = cursor.getString(cursor.getColumnIndex("key"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        String imgs = cursor.getString(cursor.getColumnIndex("imgs"));
        String operateType = cursor.getString(cursor.getColumnIndex("operate_type"));
        String identification = cursor.getString(cursor.getColumnIndex("identification"));
        String extra = cursor.getString(cursor.getColumnIndex("extra"));

        DraftModel draftModel = new DraftModel(key);
        draftModel.setContent(content);
        draftModel.setOpreateType(operateType);
        draftModel.setIdentification(identification);
        draftModel.setExtras(extra);

        //type
        try {
            // The type comes from the key's final digit, e.g. a key ending in '3' gives
            // REPLY_FEED. A non-digit ending or an empty key throws and is only logged, and a
            // digit with no matching code leaves the type unset.
            int n = Integer.parseInt(String.valueOf(key.charAt(key.length() - 1)));
            for (DraftType draft : DraftType.values()) {
                if (draft.getCode() == n) {
                    draftModel.setType(draft);
                    break;
                }
            }
        } catch (Exception e) {
            MyLog.e("DraftDBProvider转换草稿type异常：", e.toString());
        }

        //pics
        String[] picPaths = imgs.split(",");
        // imgs holds comma-separated picture paths, and blank pieces are skipped, so
        // 'a.jpg,,b.jpg' yields two PictureInfo entries.
        List<PictureInfo> picturInfos = new ArrayList<>();
        for (int i = 0; i < picPaths.length; i++) {
            if (StringUtils.isNotBlank(picPaths[i])) {
                picturInfos.add(new PictureInfo(picPaths[i]));
            }
        }
        draftModel.setPics(picturInfos);
        return draftModel;
    }
}
