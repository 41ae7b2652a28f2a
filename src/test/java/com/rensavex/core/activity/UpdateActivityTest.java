/*
 * Tests the update screen that init opens when the backend publishes an update. Each test
 * publishes a payload of its own size, presses 初始化 on a fresh game and drives UpdateActivity's
 * left and right buttons through download, pause, cancel, retry, install and exit. The download
 * lands in a file under DOWNLOAD_DIR named by its size. setUp empties that directory first, and
 * tearDown puts the update flag and download rate back for the next test.
 */
package com.rensavex.core.activity;

import static com.rensavex.example.SdkTestSupport.next;
import static com.rensavex.example.SdkTestSupport.tap;
import static com.rensavex.example.SdkTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.rensavex.backend.BackendServer;
import com.rensavex.core.data.Constants;
import com.rensavex.example.ExampleGameActivity;
import com.rensavex.example.RobolectricHost;
import com.rensavex.example.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The app update that the init reply asks for (updateflag 1 forced, 2 optional). */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    private final BackendServer backend = RobolectricHost.backend();
    private ExampleGameActivity game;
    private Activity update;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        // A file left behind would be found as an earlier download; a complete one makes the
        // screen offer 立即安装 at once.
        File[] old = new File(Constants.StoragePaths.DOWNLOAD_DIR).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    @After
    public void tearDown() {
        backend.setInitValue("updateflag", 0);
        backend.setDownloadRate(0);
    }

    private byte[] publish(int size, int flag) {
        byte[] apk = new byte[size];
        for (int i = 0; i < size; i++) {
            // The bytes vary with their position, so the byte comparison after a resumed download
            // catches data written in the wrong place.
            apk[i] = (byte) (i * 7);
        }
        backend.publishUpdate(apk, flag);
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        RobolectricHost.press(game, "初始化");
        update = next(UpdateActivity.class);
        return apk;
    }

    private List<String> texts() {
        return RobolectricHost.visibleTexts(update.getWindow().getDecorView());
    }

    private File file(int size) {
        // The name carries the size, and every test publishes a different size, so their files
        // never clash.
        return new File(Constants.StoragePaths.DOWNLOAD_DIR, "game-update[" + size + "].apk");
    }

    /**
     * Every start, resume and retry goes through the mobile-data warning dialog, which must be
     * confirmed before the download runs.
     */
    private void download() {
        tap(update, "my_right_btn");
        assertEquals("当前使用移动网络，继续下载会消耗流量", Screens.dialogText("my_content_tv"));
        Screens.clickDialog("my_right_btn"); // continue on mobile data
    }

    private String progress() {
        return text(update, "my_progress_tv");
    }

    @Test
    public void optionalUpdateDownloadsWithPauseAndResumeAndInstalls() throws Exception {
        byte[] apk = publish(100_000, 2);
        // 100,000 bytes divided by 1024 is 97.656…, shown as 97.66KB.
        assertEquals("[发现新版本, 大小：, 97.66KB, 新版本已发布, 稍后更新, 立即更新]", texts().toString());
        // Slows the backend's download so that it is still running when paused and cancelled.
        backend.setDownloadRate(50_000);
        download();
        assertTrue(texts().containsAll(List.of("取消", "暂停")));
        RobolectricHost.idleUntil(() -> file(apk.length).length() > 0, 5000);

        tap(update, "my_right_btn"); // pause
        // The paused text followed by a non-zero digit means some progress was counted before the
        // pause.
        RobolectricHost.idleUntil(() -> progress().matches("已暂停 [1-9].*"), 5000);
        long paused = file(apk.length).length();
        assertTrue(paused < apk.length);
        assertTrue(texts().containsAll(List.of("取消", "继续下载")));
        assertFalse(game.getResults().contains("初始化成功"));

        download(); // resume
        RobolectricHost.idleUntil(() -> file(apk.length).length() > paused, 5000);
        tap(update, "my_left_btn"); // cancel
        assertTrue(texts().containsAll(List.of("下载已取消", "退出游戏", "继续下载")));
        // The file length is read 300 ms after cancelling and again a second later; equal lengths
        // show that nothing more is written, and no install is started.
        Thread.sleep(300);
        long cancelled = file(apk.length).length();
        Thread.sleep(700);
        SdkTestSupport.idleASecond();
        assertEquals(cancelled, file(apk.length).length());
        assertTrue(cancelled < apk.length);
        assertNull(RobolectricHost.nextStartedActivity());

        download(); // continue
        update = SdkTestSupport.recreate(update); // the screen turns during the download
        Intent[] install = new Intent[1];
        // Stores the install intent through the array, since the lambda cannot assign a local
        // variable.
        RobolectricHost.idleUntil(() -> (install[0] = RobolectricHost.nextStartedActivity()) != null, 10000);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(file(apk.length).getAbsolutePath(), install[0].getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(file(apk.length).toPath()));
        assertEquals("[下载完成，请安装新版本, 确定]", texts().toString());
    }

    @Test
    public void laterContinuesInit() {
        publish(100_001, 2);
        tap(update, "my_left_btn");
        RobolectricHost.idleUntil(() -> game.getResults().contains("初始化成功"), 5000);
        assertTrue(update.isFinishing());
        // 稍后更新 lets init finish without downloading anything.
        assertFalse(file(100_001).exists());
    }

    @Test
    public void forcedUpdateCancelledEndsInForceExit() {
        publish(100_002, 1);
        // A forced update offers 退出游戏 where an optional one offers 稍后更新.
        assertTrue(texts().containsAll(List.of("退出游戏", "立即更新")));
        backend.setDownloadRate(50_000);
        download();
        tap(update, "my_left_btn"); // cancel
        assertTrue(texts().containsAll(List.of("下载已取消", "退出游戏", "继续下载")));

        // After cancelling, the left button is 退出游戏.
        tap(update, "my_left_btn");
        // func_force_exit: the host's handler kills the process (Robolectric records it instead).
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(update.isFinishing());
        assertFalse(game.getResults().contains("初始化成功"));
    }

    @Test
    public void aCompleteDownloadOnDiskIsInstalledAtOnce() throws Exception {
        // A file already on disk with the full published size counts as complete, so tapping the
        // right button installs it with no download.
        byte[] apk = new byte[100_003];
        file(apk.length).getParentFile().mkdirs();
        Files.write(file(apk.length).toPath(), apk);
        publish(apk.length, 2);
        assertTrue(texts().contains("立即安装"));
        tap(update, "my_right_btn");
        assertEquals(file(apk.length).getAbsolutePath(), RobolectricHost.nextStartedActivity().getData().getPath());
    }

    @Test
    public void anInterruptedDownloadCanBeRetried() throws Exception {
        // The download directory cannot be made (a file stands in its place): the download breaks off.
        File directory = new File(Constants.StoragePaths.DOWNLOAD_DIR);
        directory.delete();
        directory.getParentFile().mkdirs();
        assertTrue(directory.createNewFile());
        byte[] apk = publish(100_004, 2);
        download();
        RobolectricHost.idleUntil(() -> texts().contains("下载中断，请重试"), 5000);
        assertTrue(texts().containsAll(List.of("取消", "重试")));

        // Removing the blocking file lets the retry create the directory and finish, after which
        // the file must hold the full payload.
        directory.delete();
        download(); // retry
        RobolectricHost.idleUntil(() -> RobolectricHost.nextStartedActivity() != null, 10000);
        assertArrayEquals(apk, Files.readAllBytes(file(apk.length).toPath()));
    }
}
