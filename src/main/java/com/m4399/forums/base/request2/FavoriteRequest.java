/*
 * Adds a thread to the user's favorites or removes it, and the chosen FavoriteAction decides both
 * the endpoint path and which parameters go out. setAction sets the path and the isAdd flag
 * together; the constructor calls it, and a later call switches the whole request. A delete also
 * sends fid and parses the response into responseCollection; an add sends only tid, and
 * responseCollection is never filled. localCollection is only held for the caller. Caching is
 * turned off.
 */
package com.m4399.forums.base.request2;

import android.content.Context;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.LoggedInRequest;
import com.m4399.forums.models.personal.MyCollectionDataModel;

import java.util.Map;

import org.json.JSONObject;

/**
 * 收藏/取消帖子
 * json
 */
public class FavoriteRequest extends LoggedInRequest {

    public enum FavoriteAction {  //收藏操作
        ADD,
        DELETE
    }
    private boolean isAdd; //是增加还是删除
    private MyCollectionDataModel localCollection;
    private MyCollectionDataModel responseCollection;
    private int fid;
    /**
     * The path starts as an empty string and only setAction replaces it. A null action matches
     * neither branch, so the previous path and flag stay.
     */
    private String path="";
    private int tid;
    public FavoriteRequest(Context context, FavoriteAction action, int tid) {
        super(context);
        setAction(action);
        this.tid = tid;
    }

    public MyCollectionDataModel getResponseCollection() {
        return responseCollection;
    }

    public MyCollectionDataModel getLocalCollection() {
        return localCollection;
    }

    @Override
    public boolean shouldSaveCache() {return false;}

    public boolean isAdd(){
        return this.isAdd;
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        putParam(params, "tid", tid);
        if (!isAdd) {
            putParam(params, "fid", fid);
        }
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setTid(int value) {
        this.tid = value;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void clear() {

    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void handleData(JSONObject jsonObject) {
        if (!isAdd) {
            responseCollection = Fson.convert2Model(jsonObject,MyCollectionDataModel.class);
        }
    }

    public void setAction(FavoriteAction action) {
        if (action == FavoriteAction.ADD) {
            path = "/fapi/favorite-add";
            isAdd = true;
        }
        if (action == FavoriteAction.DELETE) {
            path = "/fapi/favorite-del";
            isAdd = false;
        }
    }

    public void setLocalCollection(MyCollectionDataModel localCollection) {
        this.localCollection = localCollection;
    }
}
