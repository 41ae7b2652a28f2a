/*
 * Hosts the personal center: a tab bar for account, messages and gifts, plus a help tab that opens
 * another activity. The entrance value from the intent or the saved bundle chooses both the first
 * tab and the default fragment tag handed to the base class. Tapping a tab reports the opened page
 * and switches fragments. onResume reselects the current tab and refreshes the unread dot on the
 * message tab. fromFloat suppresses the open report in createFragment until any switchFragment
 * call clears it.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.ResourceUtil;
import com.rensavex.core.api.ResultCallback;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.fragment.BaseFragment;
import com.rensavex.core.fragment.GiftFragment;
import com.rensavex.core.fragment.MessageListFragment;
import com.rensavex.core.fragment.UserCenterFragment;
import com.rensavex.core.manager.MessageManager;
import com.rensavex.core.manager.ReportManager;
import com.rensavex.core.view.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心 页面
 */
public class UserCenterActivity extends BaseFragmentActivity implements View.OnClickListener, NavigationBar.OnTabSelectedListener {

    /**
     * 切换到个人中心
     */
    public static final int TAB_ACCOUNT = 0;
    /**
     * 切换到消息
     */
    public static final int TAB_MESSAGE = 1;
    /**
     * 切换到礼包
     */
    public static final int TAB_GIFT = 2;
    /**
     * 切换到 帮助中心
     */
    public static final int TAB_HELP = 3;

    /**
     * 进入个人中心
     */
    public static final int ENTRANCE_ACCOUNT = 0;
    /**
     * 进入消息
     */
    public static final int ENTRANCE_MESSAGE = 1;
    /**
     * 进入礼包
     */
    public static final int ENTRANCE_GIFT = 2;

    /**
     * 入口Key
     */
    private static final String KEY_ENTRANCE = "entrance";
    /**
     * 是否是从float进入
     */
    private static final String KEY_FROM_FLOAT = "from_float";

    /**
     * 个人中心·消息·礼包的tab栏显示
     */
    private NavigationBar navigationBar;
    /**
     * 关闭按钮
     */
    private ImageView closeBtn;

    /**
     * 入口到我的账号or消息or礼包
     */
    private int entrance;
    /**
     * 当前选中的页面 [0,2]
     */
    private int currentTab;
    /**
     * 是否是从悬浮球进入
     */
    private boolean fromFloat;

    /**
     * 开始Activity
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        // Starts without extras, so readArguments falls back to the account entrance with
        // fromFloat false.
        AppContext.startActivityByClass(context, UserCenterActivity.class);
    }

    /**
     * 创建导航栏选项卡
     */
    private NavigationBar.TabItem createTab(int tabId, String textId, String iconNormalId, String iconSelectedId, String textColorNormalId, String textColorSelectedId, String backgroundNormalId, String backgroundSelectedId) {
        // Resolves the name strings into resource ids. In portrait each tab uses the backgrounds
        // for its position; in landscape all tabs share the generic selected and unselected tab
        // backgrounds.
        boolean isPortrait = AppContext.isPortrait(this);
        return new NavigationBar.TabItem(
                tabId, ResourceUtil.getIdentifier(this, textId, "string"),
                getDrawableRes(iconNormalId), getDrawableRes(iconSelectedId),
                ResourceUtil.getIdentifier(this, textColorNormalId, "color"),
                ResourceUtil.getIdentifier(this, textColorSelectedId, "color"),
                getDrawableRes(isPortrait ? backgroundNormalId : "my_tab_bg_unselected"),
                getDrawableRes(isPortrait ? backgroundSelectedId :
                        "my_tab_bg_selected"));
    }

    /**
     * 刷新 tab索引
     *
     * @param fragmentTag 当前的fragment的子类 TAG
     */
    private void selectTabByFragment(String fragmentTag) {
        // Maps a fragment page name to its tab; any unknown name highlights the account tab.
        switch (fragmentTag) {
            case "UserCenterFragment":
                navigationBar.setTabSelected(TAB_ACCOUNT);
                break;
            case "MessageListFragment":
                navigationBar.setTabSelected(TAB_MESSAGE);
                break;
            case "GiftFragment":
                navigationBar.setTabSelected(TAB_GIFT);
                break;
            default:
                navigationBar.setTabSelected(TAB_ACCOUNT);
                break;
        }
    }

    /**
     * 建立 导航栏
     *
     * @return 导航栏
     */
    private List<NavigationBar.TabItem> buildTabs() {
        // Tab ids must match the TAB_ constants, because onTabSelected switches on them and
        // setUnreadVisible passes TAB_MESSAGE. The first, middle and end backgrounds follow the
        // list order.
        List<NavigationBar.TabItem> list = new ArrayList<NavigationBar.TabItem>();
        list.add(createTab(TAB_ACCOUNT, "my_center_account",
                "my_center_item_account_unselected",
                "my_center_item_account_selected", "my_black_7f48464c",
                "my_white", "my_tab_first_bg_normal",
                "my_tab_first_bg_selected"));
        list.add(createTab(TAB_MESSAGE, "my_center_message",
                "my_center_item_msg_unselected", "my_center_item_msg_selected",
                "my_black_7f48464c", "my_white", "my_tab_middle_bg_normal",
                "my_tab_middle_bg_selected"));
        list.add(createTab(TAB_GIFT, "my_center_gift",
                "my_center_item_gift_unselected",
                "my_center_item_gift_selected", "my_black_7f48464c",
                "my_white", "my_tab_middle_bg_normal",
                "my_tab_middle_bg_selected"));
        list.add(createTab(TAB_HELP, "my_center_help",
                "my_center_item_help_unselected",
                "my_center_item_gift_selected", "my_black_7f48464c",
                "my_white", "my_tab_end_bg_normal",
                "my_tab_end_bg_selected"));

        return list;
    }

    /**
     * 获取未读消息数，显示到 tab导航栏上面
     */
    private void refreshUnreadCount() {
        // Asks MessageManager for the unread count. A positive count shows the red dot on the
        // message tab, zero hides it, and an error leaves the dot as it was.
        MessageManager.loadUnreadCount(this, new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                setUnreadVisible(result > 0);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // 获取失败，不显示消息提示
            }
        });
    }

    /**
     * 从悬浮球进入启动
     */
    public static void startFromFloat(Context context, int entrance) {
        // Marks the launch as coming from the float, so createFragment skips the open report for
        // the first fragment.
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra(KEY_ENTRANCE, entrance);
        intent.putExtra(KEY_FROM_FLOAT, true);
        AppContext.startActivityByIntent(context, intent);
    }

    @Override
    protected void initViews() {
        closeBtn = findView("my_close_btn");
        closeBtn.setOnClickListener(this);
        navigationBar = findView("my_navigation_bar");
        List<NavigationBar.TabItem> list = buildTabs();
        // The second setup argument is 0 in portrait and 8 in landscape; this activity listens for
        // tab selection.
        navigationBar.setup(list, AppContext.isPortrait(this) ? 0 : 8, this);
    }

    @Override
    protected void initData() {
        // do nothing
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            entrance = savedInstanceState.getInt(KEY_ENTRANCE, ENTRANCE_ACCOUNT);
            fromFloat = savedInstanceState.getBoolean(KEY_FROM_FLOAT, false);
        } else {
            // Without saved state, the entrance comes from the intent. A null intent means the
            // account entrance with fromFloat true, which skips the open report.
            entrance = getIntent() == null ? ENTRANCE_ACCOUNT : getIntent().getIntExtra(KEY_ENTRANCE,
                    ENTRANCE_ACCOUNT);
            fromFloat = getIntent() == null ? true : getIntent().getBooleanExtra(KEY_FROM_FLOAT, false);
        }

        // Example: ENTRANCE_MESSAGE selects TAB_MESSAGE here and "MessageListFragment" in
        // getDefaultFragmentTag; unknown values fall to the account tab.
        switch (entrance) {
            case ENTRANCE_GIFT:
                currentTab = TAB_GIFT;
                break;
            case ENTRANCE_MESSAGE:
                currentTab = TAB_MESSAGE;
                break;
            case ENTRANCE_ACCOUNT:
            default:
                currentTab = TAB_ACCOUNT;
                break;
        }
    }

    @Override
    public void switchFragment(BaseFragment fragment, boolean replace, boolean addToBackStack) {
        // Clearing fromFloat on every switch means only createFragment calls made before the first
        // switch can skip the open report. The tab is synced to the page name before the base
        // class switches.
        fromFloat = false;
        selectTabByFragment(fragment.getPageName());

        super.switchFragment(fragment, replace, addToBackStack);
    }

    @Override
    protected String getDefaultFragmentTag() {
        // Must agree with readArguments, so the default fragment and the selected tab start on the
        // same page.
        switch (entrance) {
            case ENTRANCE_MESSAGE:
                return "MessageListFragment";
            case ENTRANCE_GIFT:
                return "GiftFragment";
            case ENTRANCE_ACCOUNT:
            default:
                return "UserCenterFragment";
        }
    }

    @Override
    protected String getContainerResName() {
        return "my_container";
    }

    @Override
    public BaseFragment getFragment(String tag) {
        // Returns new message and gift fragments without reporting, since onTabSelected has
        // already reported; other tags, including the account page, go to the base class.
        if ("MessageListFragment".equals(tag)) {
            return new MessageListFragment();
        } else if ("GiftFragment".equals(tag)) {
            return new GiftFragment();
        }

        return super.getFragment(tag);
    }

    @Override
    protected BaseFragment createFragment(String tag) {
        // Reports the open unless fromFloat is set; any tag other than message or gift yields the
        // account page.
        if ("MessageListFragment".equals(tag)) {
            if (!fromFloat) {
                ReportManager.reportMessagesOpened(this, false);
            }
            return new MessageListFragment();
        } else if ("GiftFragment".equals(tag)) {
            if (!fromFloat) {
                ReportManager.reportGiftsOpened(this, false);
            }
            return new GiftFragment();
        }

        // 个人中心
        if (!fromFloat) {
            ReportManager.reportAccountOpened(this, false);
        }
        return new UserCenterFragment();
    }

    @Override
    protected String getLayoutResName() {
        return "my_activity_center";
    }

    /**
     * 选项卡被选中时切换到对应页面
     */
    @Override
    public void onTabSelected(int index) {
        // Each tab reports its open and then switches; only the account page is switched with
        // replace false. The help tab starts HelpActivity and leaves currentTab unchanged, so
        // onResume reselects the previous tab when the user returns.
        switch (index) {
            case TAB_ACCOUNT:
                currentTab = TAB_ACCOUNT;
                ReportManager.reportAccountOpened(this, false);
                switchFragment(getFragment("UserCenterFragment"), false, false);
                break;
            case TAB_MESSAGE:
                currentTab = TAB_MESSAGE;
                ReportManager.reportMessagesOpened(this, false);
                switchFragment(getFragment("MessageListFragment"), true, false);
                break;
            case TAB_GIFT:
                currentTab = TAB_GIFT;
                ReportManager.reportGiftsOpened(this, false);
                switchFragment(getFragment("GiftFragment"), true, false);
                break;
            case TAB_HELP:
                ReportManager.reportHelpOpened(this, false);
                HelpActivity.start(this);
                break;
        }
    }

    /**
     * 设置消息页的小红点
     */
    public void setUnreadVisible(boolean isVisible) {
        // The dot is addressed by TAB_MESSAGE, so the message tab must keep that id in buildTabs.
        navigationBar.setRedPointVisible(TAB_MESSAGE, isVisible);
    }

    @Override
    public void onClick(View v) {
        // 屏蔽多次快速点击事件
        if (RapidClickGuard.isRapidClick()) {
            return;
        }

        // Only the close button is handled, after the rapid-click guard.
        if (v.equals(closeBtn)) {
            finishIfAlive();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reselecting currentTab on every resume restores the highlight after returning from
        // HelpActivity, and the unread count is reloaded each time.
        navigationBar.setTabSelected(currentTab);
        refreshUnreadCount();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // currentTab is not saved; after recreation readArguments derives it again from entrance.
        outState.putInt(KEY_ENTRANCE, entrance);
        outState.putBoolean(KEY_FROM_FLOAT, fromFloat);
        super.onSaveInstanceState(outState);
    }
}
