/*
 * Feeds link URLs straight to the WebViewClient of an SDK web page, as a click in the page would.
 * It checks what each kind of link leads to: an activity start, a clipboard copy, a confirm
 * dialog, a load in the same view, or a posted session sync. WebPages.PostingWebView is installed
 * as the WebView shadow, so the sync test can read the page's posts through WebPages.postedUrl and
 * WebPages.posts.
 */
package com.rensavex.core.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rensavex.core.activity.CommonWebActivity;
import com.rensavex.core.activity.NoticeActivity;
import com.rensavex.core.bean.InitData;
import com.rensavex.core.data.DataManager;
import com.rensavex.example.RobolectricHost;
import com.rensavex.example.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;


/** Which links an SDK page handles itself (the page's link clicks reach shouldOverrideUrlLoading). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPages.PostingWebView.class)
public class CommonWebViewClientTest {

    private static final String APK = "http://download.api.example/download/game-update.apk";

    private final Application app = RuntimeEnvironment.getApplication();
    private WebView web;
    private WebViewClient client;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        CommonWebActivity.start(app, "帮助", "http://web.api.example/web/agreement", false);
        Activity page = RobolectricHost.startNext(5000);
        web = RobolectricHost.view(page, "my_web_view");
        // Read back from the shadow after the activity set it up, so this is the SDK's own client.
        client = shadowOf(web).getWebViewClient();
    }

    private Intent click(String url) {
        // Every link sent here must be claimed by the client, which returns true, so the WebView
        // never follows it itself.
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        // Gives posted work a second to start any activity before the next start is read.
        SdkTestSupport.idleASecond();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void telLinkStartsAMessageToTheNumber() {
        // A tel link starts an smsto intent for the same number, not a dial.
        assertEquals(Uri.parse("smsto:4000000000"), click("tel:4000000000").getData());
    }

    @Test
    public void copyLinkCopiesItsText() {
        // The text after copy/ is percent-decoded before it is copied, as the asserted text shows;
        // no activity starts.
        assertNull(click("http://sdk/copy/GIFT%2D8888%20%E7%A4%BC%E5%8C%85"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-8888 礼包", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        // 50% is not valid percent-encoding, yet the click still returns true and starts nothing.
        assertNull(click("http://sdk/copy/50%")); // a malformed link leaves the page running
    }

    @Test
    public void apkLinkOpensTheBrowserAfterAConfirmOnMobileData() {
        // Robolectric's network is mobile data: the player confirms first.
        assertNull(click(APK));
        // The confirm dialog is the latest one shown; its my_left_btn button reads 确定.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView sure = dialog.findViewById(app.getResources().getIdentifier("my_left_btn", "id", app.getPackageName()));
        assertEquals("确定", sure.getText().toString());
        sure.performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(APK), browser.getData());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi active, the same link starts the browser intent at once, with no dialog.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(Uri.parse(APK), click(APK).getData());
    }

    @Test
    public void otherLinksLoadInThePage() {
        assertNull(click("http://web.api.example/web/findpwd"));
        // An ordinary link is loaded into the same WebView rather than opening an activity.
        assertEquals("http://web.api.example/web/findpwd", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void noticeLinksGoThroughTheSessionSyncOnce() {
        InitData init = new InitData();
        init.setSyncLoginUrl("http://web.api.example/web/sync");
        // The sync needs a sync URL and a protocol key in the init data, installed before the
        // notice opens.
        init.setProtocolKey("0123456789abcdef");
        DataManager.getInstance().getGlobalData(app).setInitData(init);
        NoticeActivity.start(app, NoticeActivity.TYPE_NOTICE, "http://web.api.example/web/notice");
        WebView notice = RobolectricHost.view(RobolectricHost.startNext(5000), "my_web_view");
        WebViewClient noticeClient = shadowOf(notice).getWebViewClient();

        // Opening the notice first posts to the sync URL.
        assertEquals("http://web.api.example/web/sync", WebPages.postedUrl(notice));
        assertTrue(noticeClient.shouldOverrideUrlLoading(notice, "http://web.api.example/web/help"));
        // The first link clicked is handled by a second post rather than by loadUrl, so nothing
        // has been loaded.
        assertEquals(2, WebPages.posts(notice));
        assertNull(shadowOf(notice).getLastLoadedUrl());
        assertTrue(noticeClient.shouldOverrideUrlLoading(notice, "http://web.api.example/web/gift"));
        // Later links load directly: the post count stays at 2 and the URL is loaded into the
        // view.
        assertEquals(2, WebPages.posts(notice));
        assertEquals("http://web.api.example/web/gift", shadowOf(notice).getLastLoadedUrl());
    }
}
