/*
 * Shows an app update page and walks the user through download and install, driven by one state
 * field. setState maps each STATE_ value to a show method that sets button labels and which views
 * are visible. The left and right buttons act differently per state through onLeftClick and
 * onRightClick. Downloads go through the DownloadManager singleton, keyed by url, with this
 * activity as the listener; its callbacks update progress, switch to the interrupted page or
 * install the finished file. State, progress text and update flags are saved in
 * onSaveInstanceState and read back by restoreState, and onCreate restarts a download that was in
 * progress.
 */
package com.rensavex.core.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensavex.common.download.DownloadListener;
import com.rensavex.common.download.DownloadInfo;
import com.rensavex.common.download.DownloadManager;
import com.rensavex.common.download.DownloadRequest;
import com.rensavex.common.util.AppUtils;
import com.rensavex.common.util.FileUtil;
import com.rensavex.common.util.LogUtil;
import com.rensavex.common.util.NetworkUtils;
import com.rensavex.common.util.RapidClickGuard;
import com.rensavex.common.util.StringUtil;
import com.rensavex.core.app.AppContext;
import com.rensavex.core.data.Constants;
import com.rensavex.core.data.DataManager;
import com.rensavex.core.manager.SdkCore;

import java.io.File;

/**
 * 更新
 */
public class UpdateActivity extends BaseActivity implements
        View.OnClickListener, DownloadListener {

    private final static String TAG = LogUtil.prefixTag("UpdateActivity");

    /**
     * 下载地址
     */
    private static final String KEY_URL = "url";
    /**
     * 文件的大小
     */
    private static final String KEY_SIZE = "mSize";
    /**
     * 是否下载完成
     */
    private static final String KEY_COMPLETE = "complete";
    /**
     * 文件路径
     */
    private static final String KEY_FILE_PATH = "file_path";
    /**
     * 状态
     */
    private static final String KEY_STATE = "state";
    /**
     * 进度
     */
    private static final String KEY_PROGRESS = "progress";
    /**
     * 是否强制升级
     */
    private static final String KEY_FORCE_UPDATE = "force_update";


    /**
     * Page states held in state. They are written to the saved bundle under KEY_STATE, so
     * restoreState reads back the same values. STATE_PAUSED is reached by cancelling the task, and
     * resuming issues a fresh request for the same url.
     */
    private static final int STATE_NEW = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_CANCELLED = 2;// 用来取消下载。
    private static final int STATE_INTERRUPTED = 3;// 下载过程失败
    private static final int STATE_COMPLETE = 4;
    private static final int STATE_PAUSED = 5;// 表示暂停状态，方便恢复。

    /**
     * 文件下载大小显示框
     */
    private TextView downloadSizeTv;
    /**
     * 进度显示框
     */
    private TextView progressTv;
    /**
     * 版本更新信息
     */
    private TextView contentTv;
    /**
     * 左侧按钮
     */
    private Button leftBtn;
    /**
     * 右侧按钮：安装、暂停、继续等。
     */
    private Button rightBtn;
    /**
     * Shows whole percents only: onDownloading and onCancel pass the clamped float progress cast
     * to int, so 37.9 shows as 37.
     */
    private ProgressBar progressBar;
    /**
     * 文件下载大小的LinearLayout
     */
    private LinearLayout downloadSizeBg;
    /**
     * 进度框的LinearLayout
     */
    private LinearLayout progressBg;
    /**
     * 提示框的
     */
    private LinearLayout contentBg;
    /**
     * 文件的路径
     */
    private String filePath;
    /**
     * 文件下载完成tag
     */
    private boolean complete;
    /**
     * 状态
     */
    private int state;
    /**
     * 进度文本
     */
    private String progressText;

    /**
     * Formatted size text produced in start by FileUtil.formatSize. updateSizeText shows the
     * my_unknown string instead when this text equals "0.0kb", ignoring case.
     */
    private String sizeText;
    /**
     * 提示
     */
    private TextView tipBg;
    /**
     * 内容标题 如果是版本更新 发现新版本！
     */
    private TextView contentTitleTv;
    /**
     * 下载文件的url
     */
    private String url;

    /**
     * When true, the left button and the negative button of the mobile-network dialog leave
     * through cancelAndExit instead of only closing this page.
     */
    private boolean forceUpdate;


    /**
     * 显示文件大小，并刷新当前状态的页面
     */
    private void updateSizeText() {
        // Must run after bindViews. Example: a sizeText of "0.0KB" passes the case-insensitive
        // check, so my_unknown is shown.
        downloadSizeTv
                .setText(sizeText.equalsIgnoreCase("0.0kb") ? getString("my_unknown") : sizeText);
        // Re-applies the current state so the matching page is drawn; on a fresh launch that is
        // STATE_NEW, the new-version page.
        setState(this.state);
    }

    /**
     * 启动更新
     */
    public static void start(Context context, long size, String filePath,
                             boolean complete, String url, boolean isForceUpdate) {
        // The size becomes display text here, so the activity only ever holds the formatted
        // string, never the byte count. All extras are read back in the intent branch of
        // restoreState.
        Intent intent = new Intent(context, UpdateActivity.class);
        intent.putExtra(KEY_SIZE, FileUtil.formatSize(size));
        intent.putExtra(KEY_COMPLETE, complete);
        intent.putExtra(KEY_FILE_PATH, filePath);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_FORCE_UPDATE, isForceUpdate);
        AppContext.startActivityByIntent(context, intent);
    }

    /**
     * 初始化状态
     */
    private void restoreState(Bundle savedInstanceState) {
        // A saved bundle takes priority over the launch intent, so after recreation the page
        // resumes its last state and progress instead of starting at STATE_NEW.
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt(KEY_STATE, STATE_NEW);
            complete = savedInstanceState.getBoolean(KEY_COMPLETE, false);
            sizeText = savedInstanceState.getString(KEY_SIZE, "0");
            filePath = savedInstanceState.getString(KEY_FILE_PATH, "");
            progressText = savedInstanceState.getString(KEY_PROGRESS, "0.0");
            url = savedInstanceState.getString(KEY_URL);
            forceUpdate = savedInstanceState.getBoolean(KEY_FORCE_UPDATE);
        } else {
            // A fresh launch always starts on the new-version page with zero progress, whatever
            // the intent carries.
            state = STATE_NEW;
            Intent i = getIntent();
            complete = i != null && i.getBooleanExtra(KEY_COMPLETE, false);
            sizeText = i != null ? i.getStringExtra(KEY_SIZE) : "0";
            filePath = i != null ? i.getStringExtra(KEY_FILE_PATH) : "";
            progressText = "0.0";
            // Without an intent, the url and the force flag come from the init data in
            // DataManager; an update flag of 1 counts as a forced update.
            url = (i != null) ? i.getStringExtra(KEY_URL)
                    : DataManager.getInstance().getInitData(this).getUpdateUrl();

            forceUpdate = (i != null) ? i.getBooleanExtra(KEY_FORCE_UPDATE, false) : DataManager.getInstance().getInitData(this).getUpdateFlag() == 1;
        }
    }

    /**
     * @describe: 左边退出
     */
    private void onLeftExit() {
        // Under a forced update the left action cancels the task and calls SdkCore.forceExit,
        // rather than just closing the page.
        if (forceUpdate) {
            //是强制升级，点这个就是退出游戏
            cancelAndExit();
            return;
        }

        // Non-forced path: SdkCore checks the init notice before this page finishes.
        SdkCore.getInstance().checkInitNotice(getApplicationContext());
        finishIfAlive();
    }

    /**
     * @describe: 初始化View控件。
     */
    private void bindViews() {
        // Views are found by resource name, so this must run after setContentView. Every show
        // method called from setState relies on the fields set here.
        downloadSizeBg = findView("my_download_size_bg");
        progressBg = findView("my_progress_bg");
        tipBg = findView("my_tip_bg");

        downloadSizeTv = findView("my_download_size_tv");

        contentBg = findView("my_content_bg");
        contentTitleTv = findView("my_content_title_tv");
        contentTv = findView("my_content_tv");

        progressTv = findView("my_progress_tv");
        progressBar = findView("my_progress_bar");

        leftBtn = findView("my_left_btn");
        leftBtn.setOnClickListener(this);
        rightBtn = findView("my_right_btn");
        rightBtn.setOnClickListener(this);
    }

    /**
     * @describe: 显示新发现更新页
     */
    private void showNewVersion() {
        contentTv.setTextColor(getColorRes("my_black_48464c"));
        try {
            // The tip text from init data is parsed as HTML. Any exception while reading or
            // parsing it falls back to the generic new-version string.
            contentTv.setText(Html.fromHtml(DataManager.getInstance().getInitData(this).getTipInfo()));
        } catch (Exception e) {
            contentTv.setText(getString("my_new_version_found"));
        }


        // The left label reads exit-game under a forced update. The right label offers install
        // when the caller reported the file as already downloaded.
        leftBtn.setText(getString(forceUpdate ? "my_exit_game" : "my_update_later"));
        rightBtn.setText(getString(complete ? "my_install_right_now" : "my_update_right_now"));

        setViewVisible(progressBg, false);
        setViewVisible(tipBg, false);

        setViewVisible(downloadSizeBg, true);
        setViewVisible(contentBg, true);
        setViewVisible(contentTitleTv, true);
        setViewVisible(contentTv, true);
        setViewVisible(leftBtn, true);
        setViewVisible(rightBtn, true);
    }

    /**
     * @describe: 正在更新
     */
    private void showDownloading() {
        leftBtn.setText(getString("my_cancel"));
        rightBtn.setText(getString("my_pause"));
        // Only the percent value inside the formatted message is colored, through highlightText.
        progressTv.setText(highlightText(getFormattedString(
                "my_downloading", progressText), progressText));

        setViewVisible(contentBg, false);

        setViewVisible(leftBtn, true);
        setViewVisible(rightBtn, true);
        setViewVisible(progressBg, true);
        setViewVisible(tipBg, true);
        setViewVisible(downloadSizeBg, true);
    }

    /**
     * @describe: 暂停更新
     */
    private void showPaused() {
        leftBtn.setText(getString("my_cancel"));
        rightBtn.setText(getString("my_continue_download"));
        // Same layout as the downloading page; only the right label and the message template
        // differ, and onRightClick resumes from here instead of pausing.
        progressTv.setText(highlightText(getFormattedString(
                "my_download_pause", progressText), progressText));

        setViewVisible(contentBg, false);

        setViewVisible(leftBtn, true);
        setViewVisible(rightBtn, true);
        setViewVisible(progressBg, true);
        setViewVisible(tipBg, true);
        setViewVisible(downloadSizeBg, true);

    }

    /**
     * 显示更新取消页面
     */
    private void showCancelled() {
        // The cancelled page reuses the content text in red. Its left button exits the app,
        // because onLeftClick calls cancelAndExit in STATE_CANCELLED.
        contentTv.setTextColor(getColorRes("my_red_ff3049"));
        contentTv.setText(getString("my_download_cancel_tip"));
        leftBtn.setText(getString("my_exit_game"));
        rightBtn.setText(getString("my_continue_download"));

        setViewVisible(downloadSizeBg, false);
        setViewVisible(contentTitleTv, false);
        setViewVisible(progressBg, false);

        setViewVisible(contentBg, true);
        setViewVisible(contentTv, true);
        setViewVisible(tipBg, true);
        setViewVisible(leftBtn, true);
        setViewVisible(rightBtn, true);
    }

    /**
     * 中断
     */
    private void showInterrupted() {
        leftBtn.setText(getString("my_cancel"));
        rightBtn.setText(getString("my_retry"));
        // The interrupt tip replaces the progress message in red; the right button retries through
        // onRightClick.
        progressTv.setText(getString("my_download_interrupt_tip"));
        progressTv.setTextColor(getColorRes("my_red_ff3049"));

        setViewVisible(contentBg, false);

        setViewVisible(downloadSizeBg, true);
        setViewVisible(progressBg, true);
        setViewVisible(tipBg, true);
        setViewVisible(leftBtn, true);
        setViewVisible(rightBtn, true);
    }

    /**
     * 显示完成页面
     */
    private void showComplete() {
        // The left button is hidden, leaving only the confirm button, which calls cancelAndExit
        // from STATE_COMPLETE.
        contentTv.setTextColor(getColorRes("my_red_ff3049"));
        contentTv.setText(getString("my_download_complete_tip"));
        rightBtn.setText(getString("my_sure"));

        setViewVisible(downloadSizeBg, false);
        setViewVisible(contentTitleTv, false);
        setViewVisible(progressBg, false);
        setViewVisible(tipBg, false);
        setViewVisible(leftBtn, false);

        setViewVisible(contentBg, true);
        setViewVisible(contentTv, true);
        setViewVisible(rightBtn, true);
    }

    /**
     * @describe: 左边按钮点击
     */
    private void onLeftClick() {
        // Left button by state: NEW closes or exits via onLeftExit. DOWNLOADING and PAUSED cancel
        // the task and show the cancelled page. CANCELLED exits. INTERRUPTED shows the cancelled
        // page without calling the manager. STATE_COMPLETE falls to default, which matches its
        // hidden left button.
        switch (state) {
            case STATE_NEW:
                onLeftExit();
                break;

            case STATE_DOWNLOADING:
            case STATE_PAUSED:
                DownloadManager.getInstance().cancelTask(url);
                setState(STATE_CANCELLED);
                break;

            case STATE_CANCELLED:
                cancelAndExit();
                break;

            case STATE_INTERRUPTED:
                setState(STATE_CANCELLED);
                break;

            default:
                break;
        }
    }

    /**
     * 右边按钮点击
     */
    private void onRightClick() {
        // Right button by state: NEW installs or downloads, DOWNLOADING pauses, the three stopped
        // states resume, and COMPLETE exits.
        switch (state) {
            case STATE_NEW:
                final File file = new File(filePath);
                // Installs directly only when the caller said the file was complete and it still
                // exists at filePath; otherwise a download starts.
                if (complete && file.exists()) {
                    installApk(file);
                } else {
                    checkMobileNetworkAndDownload();
                    // The downloading page is shown at once, even while the mobile-network dialog
                    // is still open; the choice made in that dialog may later move the state to
                    // paused or exit.
                    setState(STATE_DOWNLOADING);
                }
                break;

            case STATE_DOWNLOADING:
                // Pausing cancels the task for this url while the page keeps the last progress
                // text; resuming issues a new request.
                DownloadManager.getInstance().cancelTask(url);
                setState(STATE_PAUSED);
                break;

            case STATE_CANCELLED:
            case STATE_PAUSED:
            case STATE_INTERRUPTED:
                checkMobileNetworkAndDownload();
                setState(STATE_DOWNLOADING);
                break;

            case STATE_COMPLETE:
                cancelAndExit();
                break;

            default:
                break;
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // Every request targets the shared download directory with this activity as its listener;
        // the url identifies the task for later cancelTask calls.
        final File file = new File(Constants.StoragePaths.DOWNLOAD_DIR);
        // 开始下载
        DownloadRequest request = new DownloadRequest(url, file, this);
        DownloadManager.getInstance().start(request);
    }

    /**
     * @describe: 取消下载并退出。
     */
    private void cancelAndExit() {
        // 取消下载
        DownloadManager.getInstance().cancelTask(url);

        //强制退出
        SdkCore.getInstance().forceExit(getApplicationContext());

        finishIfAlive();
    }

    /**
     * 检查是否为移动网络，是则先提示用户，否则直接下载
     */
    private void checkMobileNetworkAndDownload() {
        // On a mobile network the download waits for the user's choice in a dialog; on any other
        // network it starts at once.
        if (NetworkUtils.isMobileNetwork(getApplicationContext())) {
            showDialogWithButtons(getString("my_download_by_mobile_network"),
                    getString(forceUpdate ? "my_exit_game" : "my_update_later"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //如果是强制升级，点这个就是退出游戏
                            if (forceUpdate) {
                                // Under a forced update the negative choice exits everything.
                                // Otherwise it records the paused state and leaves through
                                // onLeftExit, which checks the init notice and finishes.
                                cancelAndExit();
                            } else {
                                setState(STATE_PAUSED);
                                onLeftExit();
                            }
                            dialog.dismiss();
                        }
                    },
                    getString("my_continue_download"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Continuing on mobile data only starts the request, because the
                            // caller has already shown the downloading page.
                            startDownload();
                            dialog.dismiss();
                        }
                    });
        } else {
            startDownload();
        }
    }

    /**
     * @param file the file to install
     */
    private void installApk(File file) {
        // The complete page is set before the file check, so it shows even when the file is null
        // or missing; installation is only requested for a file that exists.
        setState(STATE_COMPLETE);

        if (file == null || !file.exists()) {
            return;
        }

        AppUtils.installApk(getApplicationContext(), file);
    }

    /**
     * 设置下载状态，切换显示的页面内容。
     */
    private void setState(int state) {
        // The single place that maps a state to a page. An unknown value is stored but changes no
        // views. Views must be bound before this is called.
        this.state = state;
        switch (this.state) {
            case STATE_NEW:
                showNewVersion();
                break;

            case STATE_DOWNLOADING:
                showDownloading();
                break;

            case STATE_CANCELLED:
                showCancelled();
                break;

            case STATE_INTERRUPTED:
                showInterrupted();
                break;

            case STATE_COMPLETE:
                showComplete();
                break;

            case STATE_PAUSED:
                showPaused();
                break;

            default:
                break;
        }
    }

    private Spannable highlightText(String fullText, String percentText) {
        // Colors the percent value within the formatted message with the purple color resource.
        int spanColor = getColorRes("my_purple_8370fd");
        return StringUtil.highlight(fullText, percentText, spanColor);
    }

    /**
     * 监听下载进度
     */
    @Override
    public void onDownloading(DownloadInfo downloadInfo) {
        // Progress is clamped to 0 to 100, and treated as 0 while the total size is zero or less.
        // Example: 37.5 gives progressText "37.5" and a bar at 37; 120 gives "100.0" and a full
        // bar.
        float progress = downloadInfo.getProgress();
        if (progress < 0 || downloadInfo.getTotalSize() <= 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        progressText = String.valueOf(progress);
        progressBar.setProgress((int) progress);
        progressTv.setText(highlightText(getFormattedString(
                "my_downloading", progressText), progressText));
    }

    /**
     * 监听下载中断
     */
    @Override
    public void onCancel(DownloadInfo downloadInfo, String message) {
        // Same clamping as onDownloading, but the pause template is used, so the last progress
        // stays in the progress text after a cancel.
        float progress = downloadInfo.getProgress();
        if (progress < 0 || downloadInfo.getTotalSize() <= 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        progressText = String.valueOf(progress);
        progressBar.setProgress((int) progress);
        progressTv.setText(highlightText(getFormattedString(
                "my_download_pause", progressText), progressText));
    }

    /**
     * 下载完成
     */
    @Override
    public void onComplete(DownloadInfo downloadInfo) {
        // Progress is set to "100.0" whatever the last update said, before the installer is
        // reached.
        progressText = "100.0";
        progressBar.setProgress(100);
        progressTv.setText(highlightText(getFormattedString(
                "my_downloading", progressText), progressText));
        // start install
        File file = new File(downloadInfo.getDirectoryPath() + File.separator
                + downloadInfo.getFileName());
        installApk(file);
    }

    /**
     * 下载出错
     */
    @Override
    public void onInterrupt(DownloadInfo downloadInfo, String message) {
        // Any failure moves to the interrupted page, where the right button retries and the left
        // one shows the cancelled page.
        setState(STATE_INTERRUPTED);
    }

    /**
     * Back is swallowed without calling super, so the page can only be left through its buttons.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    public void onClick(View v) {
        // 屏蔽多次快速点击事件
        if (RapidClickGuard.isRapidClick()) {
            return;
        }

        // Rapid taps are dropped first. The rest go to the handler for the tapped button, and
        // other views are ignored.
        if (v.equals(leftBtn)) {
            onLeftClick();
        } else if (v.equals(rightBtn)) {
            onRightClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the layout must exist before bindViews, and restoreState must fill state
        // before updateSizeText draws the page for it.
        setContentView(getLayoutRes("my_activity_update"));

        restoreState(savedInstanceState);
        bindViews();
        updateSizeText();
        // onDestroy cancelled the download of the page that this one replaces; it goes on from
        // the partial file.
        if (state == STATE_DOWNLOADING) {
            startDownload();
        }
    }

    @Override
    protected void onDestroy() {
        // The task for this url is cancelled before super.onDestroy runs, whether the page is
        // finishing or being recreated.
        DownloadManager.getInstance().cancelTask(url);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys restoreState reads. A field added here without being read back
        // there is lost on recreation.
        outState.putInt(KEY_STATE, state);
        outState.putBoolean(KEY_COMPLETE, complete);
        outState.putString(KEY_SIZE, sizeText);
        outState.putString(KEY_FILE_PATH, filePath);
        outState.putString(KEY_PROGRESS, progressText);
        outState.putString(KEY_URL, url);
        outState.putBoolean(KEY_FORCE_UPDATE, forceUpdate);
        super.onSaveInstanceState(outState);
    }
}
