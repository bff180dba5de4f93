/*
 * Starts single join, batch join, leave and sign-in requests for groups, each on a fresh
 * NetworkDataProvider whose listener wraps the caller's listener. The wrapper forwards every
 * callback to the caller. On success it first sends the group broadcast matching the request type.
 * When a sign-in request fails with code 1098, it stamps the group's last signed time with the
 * current time and still sends the sign-in broadcast. Screens listening for those broadcasts
 * therefore update no matter where the request was started.
 */
package com.m4399.forums.utils.api;

import com.m4399.forums.base.provider.LeaveGroupRequest;
import com.m4399.forums.base.request.group.JoinGroupRequest;
import com.m4399.forums.base.request.group.MultiJoinGroupRequest;
import com.m4399.forums.base.request.group.SignGroupRequest;
import com.m4399.forums.models.group.GroupDetailInfo;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;

import java.util.ArrayList;

/**
 * 封装群组中涉及到群组操作的 API 方法，
 */
public class GroupOpeartionAPIUtil {


    /**
     * 用户加入圈子的操作，为了该类操作进行统一的广播接受处理
     *
     * @param groupModel 群组数据
     * @param baseActivity BaseActivity
     * @param listener 请求回调监听
     */
    public static void joinGroup(GroupDetailInfo groupModel, BaseActivity baseActivity, OnProviderLoadListener listener) {
        // Single join takes the simple group model out of the detail info.
        JoinGroupRequest request = new JoinGroupRequest(baseActivity);
        NetworkDataProvider mProvider = new NetworkDataProvider(baseActivity);
        mProvider.setOnProviderListener(new GroupOpeartionListener(baseActivity, listener));
        request.setGroup(groupModel.getGroupSimpleDataModel());
        mProvider.loadData(request);
    }


    /**
     * 用户退出圈子的操作，为了该类操作进行统一的广播接受处理
     *
     * @param groupModel 群组数据
     * @param baseActivity BaseActivity
     * @param listener 请求回调监听
     */
    public static void quitGroup(GroupSimpleDataModel groupModel, BaseActivity baseActivity, OnProviderLoadListener listener) {
        LeaveGroupRequest request = new LeaveGroupRequest(baseActivity);
        NetworkDataProvider mProvider = new NetworkDataProvider(baseActivity);
        mProvider.setOnProviderListener(new GroupOpeartionListener(baseActivity, listener));
        request.setGroup(groupModel);
        mProvider.loadData(request);
    }


    /**
     * 发送签到请求
     *
     * @param groupModel 群组数据
     * @param baseActivity BaseActivity
     * @param listener 请求回调监听
     */
    public static void signGroup(GroupSimpleDataModel groupModel, BaseActivity baseActivity, OnProviderLoadListener listener) {
        SignGroupRequest signModel = new SignGroupRequest(baseActivity);
        signModel.setGroup(groupModel);
        // The tag id is copied from the group onto the request as a separate field.
        signModel.setTagId(groupModel.getTagId());
        NetworkDataProvider mProvider = new NetworkDataProvider(baseActivity);
        mProvider.setOnProviderListener(new GroupOpeartionListener(baseActivity, listener));
        mProvider.loadData(signModel);
    }




    /**
     * 用户加入圈子的操作，为了该类操作进行统一的广播接受处理
     *
     * @param result 群组数据数组
     * @param baseActivity BaseActivity
     * @param listener 请求回调监听
     */
    public static void joinGroup(ArrayList<GroupSimpleDataModel> result, BaseActivity baseActivity, OnProviderLoadListener listener) {
        MultiJoinGroupRequest multiJoinGroupRequest = new MultiJoinGroupRequest(baseActivity);
        NetworkDataProvider mProvider = new NetworkDataProvider(baseActivity);
        mProvider.setOnProviderListener(new GroupOpeartionListener(baseActivity, listener));
        // The whole list goes out in one request, and on success it is broadcast as one batch.
        multiJoinGroupRequest.setGroups(result);
        mProvider.loadData(multiJoinGroupRequest);
    }

    /**
     * 内部监听器，为了该类操作进行统一的广播处理
     */
    private static final class GroupOpeartionListener implements OnProviderLoadListener {

        /**
         * Every callback below delegates here without a null check, so callers must pass a
         * listener.
         */
        private OnProviderLoadListener listener;

        private GroupOpeartionListener(BaseActivity baseActivity, OnProviderLoadListener mListener) {
            listener = mListener;

        }


        @Override
        public void onLoadEnd(ApiRequest request) {
            listener.onLoadEnd(request);
        }

        @Override
        public void onLoadFailure(Throwable error, ApiRequest request) {
            //签到请求返回 1098 时，更新签到时间并发送签到广播
            if (request instanceof SignGroupRequest && request.getCode() == 1098) {
                // Marks the group as signed at the local current time and broadcasts it the same
                // way as a successful sign-in.
                GroupSimpleDataModel signModel = ((SignGroupRequest) request).getGroup();
                signModel.setLastSignedTime(System.currentTimeMillis());
                BroadcastUtil.sendSignGroupBroadcast(signModel);
            }

            // The caller still receives the failure, including the 1098 case.
            listener.onLoadFailure(error, request);
        }

        @Override
        public void onLoadStart(ApiRequest request) {
            listener.onLoadStart(request);
        }

        @Override
        public void onLoadSuccess(ApiRequest request) {
            // The broadcast for the matched type is sent before the caller's onLoadSuccess. A
            // single join skips its broadcast when the group is null, and a batch join skips when
            // the list is null; leave and sign-in broadcast without that check.
            if (request instanceof JoinGroupRequest) {
                GroupSimpleDataModel groupModel = ((JoinGroupRequest) request).getGroup();
                if (groupModel != null) {
                    //发送单个加入圈子广播
                    BroadcastUtil.sendSingleJoinGroupBroadcast(groupModel);
                }
            } else if (request instanceof MultiJoinGroupRequest) {
                //发送多个加入圈子广播
                ArrayList<GroupSimpleDataModel> result = ((MultiJoinGroupRequest) request).getGroups();
                if (result != null) {
                    BroadcastUtil.sendBatchJoinGroupBroadcast(result);
                }

            } else if (request instanceof LeaveGroupRequest) {
                BroadcastUtil.sendQuitGroupBroadcast(((LeaveGroupRequest) request).getGroup());
            } else if (request instanceof SignGroupRequest) {
                //发送签到成功广播
                BroadcastUtil.sendSignGroupBroadcast(((SignGroupRequest) request).getGroup());
            }
            // Reached for every request type, including ones matched by none of the branches
            // above.
            listener.onLoadSuccess(request);
        }

        @Override
        public void onLoading(ApiRequest request, int contentLength, int offset) {
            listener.onLoading(request, contentLength, offset);
        }
    }


}
