/*
 * Fetches a pending message and shows it in NoticeActivity, then tells the caller when the user is
 * done with it. checkMessages shows a loading screen on the UI thread, requests the message, and
 * hides the loading screen on either outcome. If the message has a URL, the manager stores the
 * message and callback and opens the page. Otherwise it completes the callback at once.
 * onNoticeDismissed, called when the page closes, can report the stored message and then fires the
 * stored callback. loadUnreadCount is a separate relay of the unread count to the UI thread.
 */
package com.rensavex.core.manager;

import android.content.Context;

import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.activity.NoticeActivity;
import com.rensavex.core.api.ApiClient;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.bean.MessageData;
import com.rensavex.core.callback.Callback;
import com.rensavex.core.error.ErrorMessages;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.app.LoadingManager;

/**
 * <p>
 * 类描述：消息管理器
 * </p>
 */
public class MessageManager {

    private static final String TAG = LogUtil.prefixTag("MessageManager");

    /**
     * Holds the message last opened by checkMessages, which reportNotice reads. Nothing here
     * clears it.
     */
    private MessageData noticeInfo;

    private static MessageManager instance;

    /**
     * Static, and set only when a message page is opened. It stays set after use, so each
     * onNoticeDismissed call invokes it.
     */
    private static Callback<Void> noticeCallback;

    private MessageManager() {

    }

    /**
     * 获得一个MessageManager对象
     *
     * @return MessageManager对象
     */
    public static MessageManager getInstance() {
        // The instance is created on first use. Instance state such as noticeInfo lives only on
        // that single object.
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * 加载未读消息数量
     *
     * @param ctx      上下文
     * @param callBack 未读消息数量加载成功回调
     */
    public static void loadUnreadCount(final Context ctx, final ResultCallback<Integer> callBack) {

        // The unread count is passed through as returned. Only the error message may be replaced,
        // by the code's localized text when empty.
        ApiClient.getUnreadMessageCount(ctx, new ResultCallback<Integer>() {
            @Override
            public void onSuccess(final Integer result) {
                if (callBack != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(result);
                        }
                    });
                }
            }

            @Override
            public void onError(final int code, final String message) {
                if (callBack != null) {
                    AppContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError(code, StringUtil.isEmpty(message) ? ErrorMessages.getMessage(ctx, code) : message);
                        }
                    });
                }
            }
        });
    }

    /**
     * 打开一个Activity显示消息的网页
     *
     * @param url 要显示消息网页的地址
     */
    private void openNoticeActivity(final Context ctx, final String url) {
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The mode argument is 2 here. NoticeManager passes 0 or 1 for its own notices.
                NoticeActivity.start(ctx, 2, url);
            }
        });
    }

    /**
     * 消息浏览完成时回调
     *
     * @param callBack 消息浏览完成时的回调
     */
    private void notifyCallback(final Callback<Void> callBack) {
        if (callBack != null) {
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Null stands in for the Void result; the callback only signals completion.
                    callBack.onResult(null);
                }
            });
        }
    }

    /**
     * 向服务器上报消息浏览记录
     *
     * @param ctx 上下文
     */
    private void reportNotice(Context ctx) {
        // With no opened message, there is nothing to report.
        if (noticeInfo == null) {
            return;
        }

        // The report is sent without a callback, so its outcome is ignored.
        ApiClient.reportMessage(ctx, noticeInfo.getMsgId(), noticeInfo.getType(), null);
    }

    /**
     * 加载消息内容,获取消息时回调
     *
     * @param ctx      上下文
     * @param callBack 消息内容加载成功回调
     */
    public void checkMessages(final Context ctx, final Callback<Void> callBack) {
        AppContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loading screen is shown before the request and hidden in both the success
                // and error branches.
                LoadingManager.getInstance().showLoadingActivity(ctx);
                ApiClient.getMessage(ctx, new ResultCallback<MessageData>() {

                    @Override
                    public void onSuccess(MessageData result) {
                        LoadingManager.getInstance().hideLoadingActivity(ctx);
                        // A null result or an empty URL means there is nothing to display, so the
                        // callback completes immediately.
                        if (result != null && !StringUtil.isEmpty(result.getUrl())) {
                            // The callback and message are stored before the page opens, so
                            // onNoticeDismissed can find them.
                            noticeCallback = callBack;
                            noticeInfo = result;
                            openNoticeActivity(ctx, result.getUrl());
                        } else {
                            notifyCallback(callBack);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        LoadingManager.getInstance().hideLoadingActivity(ctx);
                        // Errors are not passed on. The caller only learns that the check has
                        // finished.
                        notifyCallback(callBack);
                    }
                });

            }
        });
    }

    /**
     * 消息弹框消失回调
     *
     * @param ctx           上下文
     * @param needReportLog 是否要向服务器报告消息浏览记录
     */
    public void onNoticeDismissed(Context ctx, boolean needReportLog) {
        // NOTE 获取消息窗口消失，表示消息已阅读
        if (needReportLog) {
            // Reporting happens only when the caller asks for it, and it uses the message stored
            // by checkMessages.
            reportNotice(ctx);
        }
        // NOTE 获取消息窗口消失，请求结束
        notifyCallback(noticeCallback);
    }
}
