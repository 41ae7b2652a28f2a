/*
 * Decides whether to show the configured notice page at app start or after login, and opens it.
 * The notice flag from init data selects the behavior. Flags 1 and 3 apply at start and flags 2
 * and 4 after login. Flags 1 and 2 are capped per day by a counter in preferences, while flags 3
 * and 4 show whenever a URL exists. checkInitNotice and checkLoginNotice route to showNotice.
 * showNotice either opens NoticeActivity, records the display and keeps the callback for onFinish,
 * or completes the callback on the UI thread.
 */
package com.rensavex.core.manager;

import android.content.Context;

import com.rensavex.common.util.StringUtil;
import com.rensavex.core.activity.NoticeActivity;
import com.rensavex.core.callback.Callback;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.app.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>
 * 类描述：消息通知管理器
 * </p>
 */
public class NoticeManager {

    /**
     * 初始化时检查通知
     */
    private static final int TYPE_INIT = 0;

    /**
     * 登录后检查通知
     */
    private static final int TYPE_LOGIN = 1;

    /**
     * Created lazily on first getInstance call.
     */
    private static NoticeManager instance;

    /**
     * Stored by showNotice when a notice opens, and fired by onFinish. It is not cleared after
     * firing.
     */
    private static Callback<Void> noticeCallback;

    private NoticeManager() {

    }

    public static NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    /**
     * 是否满足拉起消息窗口的条件
     *
     * @param ctx  上下文
     * @param type 检查类型：启动时/登录后
     * @return true：满足
     */
    private boolean shouldShowNotice(Context ctx, int type) {

        int showFlag = DataManager.getInstance().getInitData(ctx).getNoticeFlag();

        String noticeUrl = DataManager.getInstance().getInitData(ctx)
                .getNoticeUrl();

        // Flag 0 or a missing URL disables the notice for both start and login.
        if (showFlag == 0 || StringUtil.isEmpty(noticeUrl)) {
            return false;
        }

        // 公告内容为空时不弹框
        if (showFlag == 3 || showFlag == 4) {
            // The URL was already checked as non-empty above, so flags 3 and 4 always return true
            // here and skip the daily counter.
            return !StringUtil.isEmpty(noticeUrl);
        }

        // Start and login keep separate counters, so each has its own daily cap.
        String showCountPref = type == TYPE_LOGIN ? "notice_login_count"
                : "notice_init_count";

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

            String currentDate = format.format(new Date(System.currentTimeMillis()));

            // The stored value has the form yyyyMMdd-N, where N counts today's displays. An empty
            // value means no notice has been shown yet.
            String noticeCountStr = PreferenceStore.getInstance(ctx).getString(showCountPref, "");
            if (StringUtil.isEmpty(noticeCountStr)) {
                return true;
            }

            // A value from another day means nothing has been shown today, so the notice may show.
            if (!noticeCountStr.startsWith(currentDate)) {
                return true;
            }

            String[] strArr = noticeCountStr.split("-");
            // For the value today-2, the count is 2. With a cap of 3 this returns true, and with a
            // cap of 2 it returns false.
            int showCount = Integer.parseInt(strArr[1]);

            int showNoticeCount = DataManager.getInstance().getInitData(ctx)
                    .getShowNoticeCount();

            return showCount < showNoticeCount;

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // A count that cannot be parsed is treated as no count, so the notice shows.
        return true;
    }

    /**
     * 记录消息通知显示次数
     *
     * @param ctx  上下文
     * @param type 显示类型：启动时/登录后
     */
    private void recordNoticeShown(Context ctx, int type) {
        String showCountPref = type == TYPE_LOGIN ? "notice_login_count"
                : "notice_init_count";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

            String currentDate = format.format(new Date(System.currentTimeMillis()));
            String nextShowCount;

            String noticeCountStr = PreferenceStore.getInstance(ctx).getString(showCountPref, "");

            // Only a value from today is incremented. A missing value or one from an earlier day
            // restarts the count.
            if (!StringUtil.isEmpty(noticeCountStr) && noticeCountStr.startsWith(currentDate)) {

                String[] strArr = noticeCountStr.split("-");
                int showCount = Integer.parseInt(strArr[1]);
                // For example, today-2 becomes today-3.
                nextShowCount = currentDate + "-" + (showCount + 1);

            } else {
                // The first display of the day is written as today-1.
                nextShowCount = currentDate + "-" + 1;
            }
            PreferenceStore.getInstance(ctx).putEncodedString(showCountPref, nextShowCount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * NOTE(启动时显示)加载消息内容,当符合条件时可弹出消息通知.
     *
     * @param ctx      上下文
     * @param callBack 请求结束回调
     */
    public void checkInitNotice(final Context ctx, final Callback<Void> callBack) {
        int showFlag = DataManager.getInstance().getInitData(ctx).getNoticeFlag();
        // Only flags 1 and 3 apply at start. callBack must be non-null, since every path invokes
        // it without a check.
        if ((showFlag == 1 || showFlag == 3)) {
            showNotice(ctx, TYPE_INIT, callBack);
        } else {
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callBack.onResult(null);
                }
            });
        }
    }

    /**
     * NOTE(登录后显示)加载消息内容，符合条件时可弹出消息通知
     *
     * @param ctx      上下文
     * @param callBack 请求结束的回调
     */
    public void checkLoginNotice(final Context ctx, final Callback<Void> callBack) {
        int showFlag = DataManager.getInstance().getInitData(ctx).getNoticeFlag();
        // Only flags 2 and 4 apply after login. As with the start check, callBack must be
        // non-null.
        if ((showFlag == 2 || showFlag == 4)) {
            showNotice(ctx, TYPE_LOGIN, callBack);
        } else {
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callBack.onResult(null);
                }
            });
        }
    }

    /**
     * 显示消息通知
     *
     * @param ctx      上下文
     * @param type     显示类型：启动时/登录时
     * @param callBack 请求结束回调
     */
    private void showNotice(final Context ctx, int type, final Callback<Void> callBack) {
        final boolean shouldShow = shouldShowNotice(ctx, type);
        if (shouldShow) {
            // The callback is kept so onFinish can complete it after the page closes, replacing
            // any earlier stored callback.
            noticeCallback = callBack;
            int showFlag = DataManager.getInstance().getInitData(ctx).getNoticeFlag();

            // Flags 1 and 2 open NoticeActivity in mode 0, and flags 3 and 4 open it in mode 1.
            boolean showNotice = (showFlag == 1 || showFlag == 2);

            String noticeUrl = DataManager.getInstance().getInitData(ctx).getNoticeUrl();

            // The activity starts on the calling thread. The count is recorded afterwards, so it
            // includes this display.
            NoticeActivity.start(ctx, showNotice ? 0 : 1, noticeUrl);
            recordNoticeShown(ctx, type);
        } else {
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callBack.onResult(null);
                }
            });
        }

    }

    /**
     * 消息弹框关闭回调
     */
    public void onFinish() {
        // Does nothing if no notice was ever opened. Otherwise it fires the last stored callback
        // on the UI thread.
        if (noticeCallback != null) {
            AppContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    noticeCallback.onResult(null);
                }
            });
        }
    }
}
