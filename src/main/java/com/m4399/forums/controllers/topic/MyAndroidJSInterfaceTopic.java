/*
 * Exposes the topic detail page's native actions to the script in its WebView. Each
 * @JavascriptInterface method takes its arguments from page script and moves to the UI thread.
 * There it fills one of the TopicDetailActivity's reusable request objects and passes it to the
 * activity's data provider, or it calls one of the activity's handlers. Most actions also pack
 * their arguments into a quoted list string and store it as the request's extra, so the original
 * arguments travel with the request. The bridge holds the activity until releaseReference clears
 * it, and every entry point checks for that null before posting and again inside the posted
 * Runnable.
 */
package com.m4399.forums.controllers.topic;

import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.m4399.forums.R;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.base.AppInfo;
import com.m4399.forums.base.controller.ForumsWebViewActivity;
import com.m4399.forums.base.request2.JsonBodyRequest;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.ui.widgets.webview.WebJsBridge;
import com.m4399.forums.utils.ForumsNumberUtil;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.JSUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.UploadLogUtil;
import com.m4399.forums.utils.VerifyUtil;
import com.m4399.forumslib.model.BuildType;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAndroidJSInterfaceTopic extends WebJsBridge {

    /**
     * Wraps one value in double quotes, so 42 becomes "42" and bob becomes "bob"; every
     * jsParamList entry is built through it.
     */
    private static final String FORMATTER = "\"%s\"";
    private static final String TAG = "MyAndroidJSInterfaceTopic";

    /**
     * Typed view of the base class's webViewActivity; it is null after releaseReference, which is
     * why every method and every posted Runnable tests it first.
     */
    private TopicDetailActivity mTopicDetailActivity;
    // 传回给 js 回调的参数列表
    private List<String> jsParamList = new ArrayList<>();

    /**
     * Remembers the last 10 distinct messages passed to log, so each one is uploaded once while it
     * stays in the cache; the stored value is only a marker.
     */
    private LruCache<String, String> errorCache = new LruCache<>(10);

    /**
     * The base class must hold a TopicDetailActivity when this cast runs; any other
     * ForumsWebViewActivity subclass makes the constructor throw ClassCastException.
     */
    public MyAndroidJSInterfaceTopic(ForumsWebViewActivity activity) {
        super(activity);
        mTopicDetailActivity = (TopicDetailActivity) webViewActivity;
    }

    /**
     * Builds a generic JSON request from script-supplied url, method type and body, and keeps it
     * in the activity's ajaxRequest field, so each call replaces the previous one. The success and
     * error arguments are stored on the request as its token and sign.
     */
    @JavascriptInterface
    public void ajaxV18(final String url, final String type, final String data, final String success,
                        final String error) {
        MyLog.debug("url:{},type:{},data:{},success:{},error:{}", url, type, data, success, error);
        if (mTopicDetailActivity == null) {
            return;
        }
        // WebView calls bridge methods off the main thread, so the request is created and loaded
        // on the UI thread; the check inside run covers a release that lands after posting.
        mTopicDetailActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTopicDetailActivity == null) {
                    return;
                }
                mTopicDetailActivity.ajaxRequest = new JsonBodyRequest(url, type, data);
                mTopicDetailActivity.ajaxRequest.setToken(success);
                mTopicDetailActivity.ajaxRequest.setSign(error);
                mTopicDetailActivity.getDataProvider().loadData(mTopicDetailActivity.ajaxRequest);
            }

        });
    }

    /**
     * Starts a reply to a comment target after the action-disabled and login checks; the quoted
     * list, for example ["12", "bob"], goes to onCommentPost along with the raw values.
     */
    @JavascriptInterface
    public void commentPost(final String targetId, final String targetName) {
        if (mTopicDetailActivity == null) {
            return;
        }
        if (mTopicDetailActivity.isActionDisabled()) {
            return;
        }
        mTopicDetailActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTopicDetailActivity == null) {
                    return;
                }
                // Login is checked on the UI thread, and when it fails nothing further happens, so
                // no analytics event is recorded.
                if (!VerifyUtil.verfiyLogin(mTopicDetailActivity)) {
                    return;
                }
                EventUtils.onEvent("topic_detail_comment_reply");

                // jsParamList is shared by all actions, but they all run on the UI thread, so each
                // clear, fill and toString finishes before another action touches it.
                jsParamList.clear();
                jsParamList.add(String.format(FORMATTER, targetId));
                jsParamList.add(String.format(FORMATTER, targetName));

                mTopicDetailActivity.onCommentPost(targetId, targetName, jsParamList.toString());
            }

        });
    }

    /**
     * Reports the topic with a numeric reason; reasonId must parse as an int, and the quoted list
     * such as ["3"] is stored as the request's extra.
     */
    @JavascriptInterface
    public void declare(final String reasonId) {
        if (mTopicDetailActivity == null) {
            return;
        }
        mTopicDetailActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTopicDetailActivity == null) {
                    return;
                }
                if (!VerifyUtil.verfiyLogin(mTopicDetailActivity)) {
                    return;
                }
                jsParamList.clear();
                jsParamList.add(String.format(FORMATTER, reasonId));
                mTopicDetailActivity.declareRequest.setType(Integer.parseInt(reasonId));
                mTopicDetailActivity.declareRequest.setExtra(jsParamList.toString());
                mTopicDetailActivity.getDataProvider().loadData(mTopicDetailActivity.declareRequest);
            }

        });
    }

    /**
     * Reports one picture with a reason. The extra, reason and type are set before the login
     * check, so both the callback path and the request path see the same extra.
     */
    @JavascriptInterface
    public void declarePic(final String reasonId, final String picIndex) {
        if (mTopicDetailActivity == null) {
            return;
        }
        mTopicDetailActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTopicDetailActivity == null || mTopicDetailActivity.getWebView() == null) {
                    return;
                }
                jsParamList.clear();
                jsParamList.add(String.format(FORMATTER, reasonId));
                jsParamList.add(String.format(FORMATTER, picIndex));
                mTopicDetailActivity.declarePicRequest.setExtra(jsParamList.toString());
                mTopicDetailActivity.declarePicRequest.setReason(picIndex);
                mTopicDetailActivity.declarePicRequest.setType(Integer.parseInt(reasonId));

                // When no one is signed in, no request is sent; instead the page's declarePic
                // callback is invoked right away with {"code":-105} and the stored extra.
                if (!LoginManager.getInstance().getSession().isLogin2()) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("code", -105);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSUtil.invokeCallBack(mTopicDetailActivity.getWebView(), getJsFunction("declarePic"),
                            object.toString(), (String) mTopicDetailActivity.declarePicRequest.getExtra());

                    return;
                }

                mTopicDetailActivity.getDataProvider().loadData(mTopicDetailActivity.declarePicRequest);
            }

        });
    }

    /**
     * Deletes a comment by id; the list carries userId then commentId, for example ["7", "99"],
     * while only commentId is set on the request itself.
     */
    @JavascriptInterface
    public void delComment(final String userId, final String commentId, final String extra) {
        if (mTopicDetailActivity == null) {
            return;
        }
        if (mTopicDetailActivity.isActionDisabled()) {
            return;
        }
        mTopicDetailActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // An empty or null commentId ends the action on the UI thread without a request.
                if (TextUtils.isEmpty(commentId)) {
                    return;
                }
                if (mTopicDetailActivity == null) {
                    return;
                }
                jsParamList.clear();
                jsParamList.add(String.format(FORMATTER, userId));
                jsParamList.add(String.format(FORMATTER, commentId));
                mTopicDetailActivity.deleteCommentRequest.setCommentId(commentId);
                mTopicDetailActivity.deleteCommentRequest.setExtra(jsParamList.toString());
                mTopicDetailActivity.getDataProvider().loadData(mTopicDetailActivity.deleteCommentRequest);
            }

        });
    }

    /**
     * Deletes a whole post by pid, reusing the activity's deletePostRequest and storing
     * ["<postId>"] as its extra.
     */
    @JavascriptInterface
    public void delPost(final String postId) {
        if (mTopicDetailActivity == null) {
            return;
        }
        if (mTopicDetailActivity.isActionDisabled()) {
            return;
        }
        mTopicDetailActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTopicDetailActivity == null) {
                    return;
                }
                jsParamList.clear();
                jsParamList.add(String.format(FORMATTER, postId));
                mTopicDetailActivity.deletePostRequest.setPid(postId);
                mTopicDetailActivity.deletePostRequest.setExtra(jsParamList.toString());
                mTopicDetailActivity.getDataProvider().loadData(mTopicDetailActivity.deletePostRequest);
            }

        });
    }

    /**
     * Opens the image gallery. urls and thumbs are comma-separated, so "a.jpg,b.jpg" becomes two
     * entries and "a.jpg" becomes one; index is passed through unchanged.
     */
    @JavascriptInterface
    public void gallery(final String urls, final String thumbs, final int index) {
        if (mTopicDetailActivity == null) {
            return;
        }
        mTopicDetailActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTopicDetailActivity == null) {
                    return;
                }
                EventUtils.onEvent("topic_detail_click_pic");
                ArrayList<String> picList = new ArrayList<>();
                if (urls.contains(",")) {
                    String urlArray[] = urls.split(",");
                    picList.addAll(Arrays.asList(urlArray));
                } else {
                    picList.add(urls);
                }
                ArrayList<String> thumbList = new ArrayList<>();
                if (thumbs.contains(",")) {
                    String thumbArray[] = thumbs.split(",");
                    thumbList.addAll(Arrays.asList(thumbArray));
                } else {
                    thumbList.add(thumbs);
                }
                // Only a split that yields nothing, such as urls equal to ",", leaves picList
                // empty, because the no-comma branch always adds one entry.
                if (picList.size() == 0) {
                    return;
                }
                RouterUtil.goToGallery(mTopicDetailActivity, picList, thumbList, index);
            }

        });
    }

    /**
     * Loads one page of comments under a post; the extra records postId and page, for example
     * ["15", "2"], with the int page formatted through %s.
     */
    @JavascriptInterface
    public void getComment(final String postId, final int page) {
        if (mTopicDetailActivity == null) {
            return;
        }
        mTopicDetailActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTopicDetailActivity == null) {
                    return;
                }
                jsParamList.clear();
                jsParamList.add(String.format(FORMATTER, postId));
                jsParamList.add(String.format(FORMATTER, page));
                mTopicDetailActivity.commentListRequest.setExtra(jsParamList.toString());
                mTopicDetailActivity.commentListRequest.setParentId(postId);
                mTopicDetailActivity.commentListRequest.setPage(page);
                mTopicDetailActivity.getDataProvider().loadData(mTopicDetailActivity.commentListRequest);
            }

        });
    }

    /**
     * Returns synchronously on the bridge thread instead of posting, and gives 0 once the bridge
     * has been released.
     */
    @JavascriptInterface
    public int getCommentPageSize() {
        if (mTopicDetailActivity == null) {
            return 0;
        }
        return mTopicDetailActivity.commentListRequest.getPageSize();
    }

    /**
     * Replies to the named callback with three values: the quoted local template version, 1 for a
     * public release build or 0 otherwise, and the quoted HTTP environment setting, for example
     * "12",1,"prod".
     */
    @JavascriptInterface
    public void getEnv(final String callback) {
        if (mTopicDetailActivity == null) {
            return;
        }
        mTopicDetailActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTopicDetailActivity == null || mTopicDetailActivity.getWebView() == null) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                sb.append(String.format(FORMATTER,
                        SharedPrefsUtil.getValue(SettingKey.LOCAL_TEMPLATE_VERSION_CODE))).append(",");
                sb.append(AppInfo.getReleaseMode() == BuildType.PUBLIC ? 1 : 0).append(",");
                sb.append(String.format(FORMATTER, SharedPrefsUtil.getValue(SettingKey.HTTP_ENVIRONMENT)));
                JSUtil.invoke(mTopicDetailActivity.getWebView(), callback, sb.toString());
            }

        });
    }

    /**
     * Runs on the bridge thread and turns parsing off on the shared postRequest before the
     * two-argument overload, using the activity's current sort type name as the order.
     */
    @JavascriptInterface
    public void getPost(final int floor) {
        if (mTopicDetailActivity == null) {
            return;
        }
        mTopicDetailActivity.postRequest.setParseEnabled(false);
        getPost(floor, mTopicDetailActivity.sortType.name());
    }

    /**
     * Loads the post that a message points to. The page is reset and the pid set to the message
     * id, and the referer tag marks which entry point filled postRequest.
     */
    @JavascriptInterface
    public void getPostFromMessage(final String messageId) {
        if (mTopicDetailActivity == null) {
            return;
        }
        mTopicDetailActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTopicDetailActivity == null) {
                    return;
                }
                jsParamList.clear();
                jsParamList.add(String.format(FORMATTER, messageId));
                mTopicDetailActivity.postRequest.setReferer("getPostFromMessage");
                mTopicDetailActivity.postRequest.resetPage();
                mTopicDetailActivity.postRequest.setPid(messageId);
                mTopicDetailActivity.postRequest.setExtra(jsParamList.toString());
                mTopicDetailActivity.getDataProvider().loadData(mTopicDetailActivity.postRequest);
            }

        });
    }

    /**
     * Unlike the other actions, validation and the session lookup run on the bridge thread; only
     * navigation is posted to the UI thread.
     */
    @JavascriptInterface
    public void goToPersonalCenter(String uid) {
        if (mTopicDetailActivity != null) {
            if (StringUtils.isBlank(uid)) {
                return;
            }
            // Only an all-digit uid goes on; "12a" or "-1" is logged and dropped.
            if (!uid.matches("[0-9]+")) {
                MyLog.warn("invalid number {}", uid);
                return;
            }
            EventUtils.onEvent("topic_detail_goto_personcenter");
            // 判断是否是自己的主页
            final String tempUid;
            UserSession session = mTopicDetailActivity.userSession;
            // The signed-in user's own uid is replaced by "0" before navigation, so uid 1001 for
            // user 1001 opens homepage "0".
            if (session.isLogin2() && uid.equals(session.getCurrentUser().getUid())) {
                tempUid = "0";
            } else {
                tempUid = uid;
            }
            mTopicDetailActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mTopicDetailActivity == null) {
                        return;
                    }
                    RouterUtil.goToPersonHomepage(mTopicDetailActivity, tempUid);
                }
            });
        }
    }

    /**
     * Delegates to the base class's login dialog.
     */
    @Override
    @JavascriptInterface
    public void remindLogin() {
        remindLoginAlertDialog();
    }

    /**
     * Records only an analytics event; loading more comments is handled elsewhere.
     */
    @JavascriptInterface
    public void onShowMoreComment() {
        if (mTopicDetailActivity == null) {
            return;
        }
        EventUtils.onEvent("topic_detail_get_more_comment");
    }

    /**
     * Receives a script error message. A warning toast shows on every call, but the report is
     * uploaded only for messages not already in errorCache.
     */
    @JavascriptInterface
    public void log(final String msg) {
        if (mTopicDetailActivity != null) {
            if (StringUtils.isBlank(msg)) {
                return;
            }

            mTopicDetailActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mTopicDetailActivity == null) {
                        return;
                    }
                    ForumsToastUtil.showWarning(R.string.m4399_topic_detail_web_error_tips);

                    // 当前日志已经上报过
                    if (errorCache.get(msg) != null) {
                        return;
                    }

                    // 上报日志
                    String msgReport = "template"
                            + SharedPrefsUtil.getValue(SettingKey.LOCAL_TEMPLATE_VERSION_CODE) + ", " + msg;
                    MyLog.e(TAG, msgReport);
                    // The message is cached before uploading, so repeats are suppressed even if
                    // the upload fails.
                    errorCache.put(msg, "");
                    UploadLogUtil.reportError(mTopicDetailActivity, msgReport,
                            mTopicDetailActivity.postRequest.getPageUrl());
                    MyLog.warn(msgReport);
                }
            });
        }
    }

    /**
     * Starts a quoted reply with the same checks and list layout as commentPost, but hands off to
     * onQuotePost and records a different event.
     */
    @JavascriptInterface
    public void quotePost(final String targetId, final String targetName) {
        if (mTopicDetailActivity == null) {
            return;
        }
        if (mTopicDetailActivity.isActionDisabled()) {
            return;
        }
        mTopicDetailActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTopicDetailActivity == null) {
                    return;
                }
                if (!VerifyUtil.verfiyLogin(mTopicDetailActivity)) {
                    return;
                }
                EventUtils.onEvent("topic_detail_quote_reply");

                jsParamList.clear();
                jsParamList.add(String.format(FORMATTER, targetId));
                jsParamList.add(String.format(FORMATTER, targetName));
                mTopicDetailActivity.onQuotePost(targetId, targetName, jsParamList.toString());
            }

        });
    }

    /**
     * Clears the typed activity reference after the base class releases its own, which ends every
     * action that runs later.
     */
    @Override
    public void releaseReference() {
        super.releaseReference();
        mTopicDetailActivity = null;
    }

    /**
     * Older entry point; it forwards with a null quoteId.
     */
    @JavascriptInterface
    public void replyComment(final String replyId, final String replyName, final String toUid) {
        replyCommentV14(replyId, replyName, toUid, null);
    }

    /**
     * Replies to a comment. A blank toUid or one that ForumsNumberUtil does not accept as digits
     * is rejected on the bridge thread before anything is posted.
     */
    @JavascriptInterface
    public void replyCommentV14(final String replyId, final String replyName, final String toUid,
                                final String quoteId) {
        if (mTopicDetailActivity == null) {
            return;
        }
        if (mTopicDetailActivity.isActionDisabled()) {
            return;
        }
        if (StringUtils.isBlank(toUid) || !ForumsNumberUtil.isDigital(toUid)) {
            return;
        }
        mTopicDetailActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTopicDetailActivity == null) {
                    return;
                }
                if (!VerifyUtil.verfiyLogin(mTopicDetailActivity)) {
                    return;
                }
                EventUtils.onEvent("topic_detail_reply_comment");
                // The list holds replyId, replyName and toUid but not quoteId; quoteId is passed
                // to onReplyComment separately and may be null.
                jsParamList.clear();
                jsParamList.add(String.format(FORMATTER, replyId));
                jsParamList.add(String.format(FORMATTER, replyName));
                jsParamList.add(String.format(FORMATTER, toUid));
                mTopicDetailActivity.onReplyComment(replyId, replyName, toUid, quoteId, jsParamList.toString());
            }

        });
    }

    /**
     * Opens the reply-to-post flow after the action-disabled and login checks, with no arguments
     * to pack.
     */
    @JavascriptInterface
    public void replyPost() {
        if (mTopicDetailActivity == null) {
            return;
        }
        if (mTopicDetailActivity.isActionDisabled()) {
            return;
        }
        mTopicDetailActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTopicDetailActivity == null) {
                    return;
                }
                if (!VerifyUtil.verfiyLogin(mTopicDetailActivity)) {
                    return;
                }
                mTopicDetailActivity.onReplyPost();
            }

        });
    }

    /**
     * The page script signals that its initialisation is done, and the activity is told on the UI
     * thread.
     */
    @JavascriptInterface
    public void setJsInitFinish() {
        if (mTopicDetailActivity == null) {
            return;
        }

        mTopicDetailActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTopicDetailActivity == null) {
                    return;
                }
                mTopicDetailActivity.onJsInitFinish();
            }

        });
    }

    /**
     * Submits a poll vote. voteId must parse as an int, and optionIds is passed to setOptions
     * unchanged, so several options keep whatever separator the script used.
     */
    @JavascriptInterface
    public void vote(final String voteId, final String optionIds) {
        if (mTopicDetailActivity == null) {
            return;
        }
        mTopicDetailActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mTopicDetailActivity == null) {
                    return;
                }
                jsParamList.clear();
                jsParamList.add(String.format(FORMATTER, voteId));
                jsParamList.add(String.format(FORMATTER, optionIds));
                mTopicDetailActivity.voteRequest.setPollId(Integer.parseInt(voteId));
                mTopicDetailActivity.voteRequest.setOptions(optionIds);
                mTopicDetailActivity.voteRequest.setExtra(jsParamList.toString());
                mTopicDetailActivity.getDataProvider().loadData(mTopicDetailActivity.voteRequest);
            }

        });
    }

    /**
     * Loads posts from the given floor in the given order, always with pid "0".
     */
    @JavascriptInterface
    public void getPost(final int floor, final String sortType) {
        if (mTopicDetailActivity == null) {
            return;
        }
        mTopicDetailActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTopicDetailActivity == null) {
                    return;
                }
                jsParamList.clear();
                jsParamList.add(String.format(FORMATTER, floor));
                jsParamList.add(String.format(FORMATTER, sortType));
                mTopicDetailActivity.postRequest.setReferer("getPost");
                mTopicDetailActivity.postRequest.setPid("0");
                // resetPage runs before setPage, so the requested floor is the value kept; floor 3
                // with order "DESC" stores ["3", "DESC"] as the extra.
                mTopicDetailActivity.postRequest.resetPage();
                mTopicDetailActivity.postRequest.setPage(floor);
                mTopicDetailActivity.postRequest.setOrder(sortType);
                mTopicDetailActivity.postRequest.setExtra(jsParamList.toString());
                mTopicDetailActivity.getDataProvider().loadData(mTopicDetailActivity.postRequest);
            }
        });
    }
}
