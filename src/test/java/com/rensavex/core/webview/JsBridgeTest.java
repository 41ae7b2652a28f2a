/*
 * Drives each bridge command of the help page with a logged-in player. It checks each answer
 * string or side effect: clipboard and toast, started intents, and a downloaded file handed to the
 * installer. Started intents are read only after idling the main looper, because a bridge call's
 * effects show up only after that looper runs.
 */
package com.rensavex.core.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.rensavex.core.activity.HelpActivity;
import com.rensavex.example.ExampleGameActivity;
import com.rensavex.example.RobolectricHost;
import com.rensavex.example.SdkTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/**
 * The page's script calls window.SdkItemClickListener.JS2And(command, params). A Robolectric
 * WebView runs no script, so this test calls the bridge object that the SDK added to the WebView,
 * on a thread of its own as a WebView's JavaBridge thread would (WebPages.js).
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent nextStarted() {
        // Runs main-thread work queued by a bridge call before reading the next started activity.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void everyCommandWorksWhenThePageSendsIt() throws Exception {
        SdkTestSupport.reset();
        ExampleGameActivity game = SdkTestSupport.startInitialisedGame();
        String name = SdkTestSupport.loginNewPlayer(game);
        // Drains activities started during start-up and login, such as the loading screen, so
        // later checks see only what bridge commands start.
        while (nextStarted() != null) {
            // screens started before (loading)
        }
        HelpActivity.start(game);
        Activity help = RobolectricHost.startNext(5000);
        WebView web = RobolectricHost.view(help, "my_web_view");

        JSONObject user = new JSONObject(WebPages.js(web, "getUserInfo", null));
        assertEquals(1, user.getInt("isLogin"));
        assertEquals(name, user.getString("userName"));
        // Only the length of the sign key, 32 characters, is checked, not its value.
        assertEquals(32, user.getString("signKey").length());
        JSONObject device = new JSONObject(WebPages.js(web, "getDeviceInfo", null));
        // Under Robolectric the device type reads robolectric, and the bridge passes it through.
        assertEquals("robolectric", device.getString("deviceType"));
        JSONObject packageInfo = new JSONObject(WebPages.js(web, "getPackageInfo", null));
        assertEquals("10001", packageInfo.getString("packageId"));
        assertEquals("5.1.3", packageInfo.getString("sdkVersionName"));
        assertEquals("1001", WebPages.js(web, "getAppId", null));
        // setUnreadMsgCount answers with the count it was given, while jumpToGiftActivity answers
        // null.
        assertEquals("3", WebPages.js(web, "setUnreadMsgCount", "3"));
        assertNull(WebPages.js(web, "jumpToGiftActivity", "{}"));

        WebPages.js(web, "clipText", "{\"text\":\"GIFT-8888\",\"toast\":\"礼包码已复制\"}");
        // clipText copies the text and shows the given toast without starting anything.
        assertNull(nextStarted());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-8888", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("礼包码已复制", ShadowToast.getTextOfLatestToast());
        WebPages.js(web, "toast", "{\"toast\":\"领取成功\",\"duration\":1}");
        // The toast command only shows its message and starts nothing.
        assertNull(nextStarted());
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());

        WebPages.js(web, "call", "{\"phone\":\"4000000000\"}");
        // The call command starts an smsto intent to the number, just as a tel link does.
        assertEquals(Uri.parse("smsto:4000000000"), nextStarted().getData());

        // A scheme opens only when an app handles it.
        String scheme = "{\"scheme\":\"weixin://dl/business\"}";
        WebPages.js(web, "scheme", scheme);
        // No app resolves the scheme yet, so nothing starts.
        assertNull(nextStarted());
        ResolveInfo wechat = new ResolveInfo();
        wechat.activityInfo = new ActivityInfo();
        wechat.activityInfo.packageName = "com.tencent.mm";
        wechat.activityInfo.name = "Entry";
        // Registering a resolving activity for that VIEW intent with the shadow package manager
        // makes the same command start it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://dl/business")), wechat);
        WebPages.js(web, "scheme", scheme);
        assertEquals(Uri.parse("weixin://dl/business"), nextStarted().getData());

        String apk = "http://download.api.example/download/game-update.apk";
        WebPages.js(web, "download", apk);
        Intent[] install = new Intent[1];
        // The download runs in the background. Waits up to 10 s for the install intent, keeping it
        // in an array because the lambda cannot assign a local.
        RobolectricHost.idleUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        byte[] served;
        try (java.io.InputStream in = new URL(apk).openStream()) {
            served = in.readAllBytes();
        }
        // The file handed to the installer must hold exactly the bytes served at that URL.
        assertArrayEquals(served, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }
}
