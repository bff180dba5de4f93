/*
 * Stores failed HTTP requests in a framework database table and reads them back as
 * HttpFailureModel objects. Each public operation first resets all four shared query fields and
 * then calls the matching base helper, so a selection left by one call never carries into the
 * next.
 */
package com.m4399.framework.providers.http;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.m4399.framework.database.BaseDatabaseAccess;
import com.m4399.framework.database.FrameworkDatabaseAccess;
import com.m4399.framework.models.BaseModel;
import com.m4399.framework.models.failure.HttpFailureModel;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.DatabaseDataProvider;

import java.util.ArrayList;

public class HttpFailureDataProvider extends DatabaseDataProvider {

    /**
     * Filled by parseCursorData; only a reload clears it first, so a repeated plain load adds the
     * same rows again.
     */
    private ArrayList<HttpFailureModel> failureRequests = new ArrayList<>();
    @Override
    protected ContentValues buildContentValues(BaseModel object) {
        // Any model other than HttpFailureModel fails here with a ClassCastException; these keys
        // name the columns written on insert.
        HttpFailureModel model = (HttpFailureModel) object;
        ContentValues values = new ContentValues();
        values.put("url", model.getUrl());
        values.put("params", model.getParams());
        values.put("method", Integer.valueOf(model.getMethod()));
        values.put("api_type", Integer.valueOf(model.getApiType()));
        return values;
    }

    @Override
    protected void clearAllData() {
        failureRequests.clear();
    }

    public void deleteHttpFailureData(final int modelId) {
        Uri url = FrameworkDatabaseAccess.getInstance().HTTP_FAILURE_CONTENT_URI;
        projection = null;
        selection = "_id = ?";
        selectionArgs = new String[] { String.valueOf(modelId)};
        sortOrder = null;
        // The row is chosen only by the _id selection, and no callback is given, so the deleted
        // count is only logged.
        delete(url, null);
    }

    @Override
    protected BaseDatabaseAccess getDatabaseAccess() {
        return FrameworkDatabaseAccess.getInstance();
    }

    /**
     * Returns the live list, not a copy, so callers see later loads and clears.
     */
    public ArrayList<HttpFailureModel> getFailureRequests() {
        return failureRequests;
    }

    @Override
    public boolean isEmpty() {
        return failureRequests.isEmpty();
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        Uri url = FrameworkDatabaseAccess.getInstance().HTTP_FAILURE_CONTENT_URI;
        projection = null;
        selection = null;
        selectionArgs = null;
        sortOrder = null;
        super.loadData(url, listener);
    }

    @Override
    protected void parseCursorData(Cursor cursor) {
        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop adds nothing.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HttpFailureModel model = new HttpFailureModel();
            model.parseCursor(cursor);
            failureRequests.add(model);
            cursor.moveToNext();
        }
    }

    public void saveHttpFailureData(final HttpFailureModel model) {
        Uri url = FrameworkDatabaseAccess.getInstance().HTTP_FAILURE_CONTENT_URI;
        projection = null;
        selection = null;
        selectionArgs = null;
        sortOrder = null;
        insert(url, model, null);
    }
}
