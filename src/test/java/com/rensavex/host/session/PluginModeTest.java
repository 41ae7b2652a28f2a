/*
 * Drives the host's plugin mode end to end. Each test installs or downloads a plugin APK built
 * with aapt, starts the example game, and checks the init record's result codes, the saved plugin
 * state and the Intents passed between host and plugin. No service runs by itself under
 * Robolectric, so started service Intents are taken from the application's queue and handed by
 * deliver() to one MyPluginService or one HostService. Each service is created on first use and
 * kept for the test. setUp and tearDown both delete plugin files, so every test starts without an
 * installed plugin or a finished download.
 */
package com.rensavex.host.session;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.rensavex.backend.BackendServer;
import com.rensavex.core.app.PreferenceStore;
import com.rensavex.core.bean.PluginInfo;
import com.rensavex.core.data.Constants;
import com.rensavex.core.data.Constants.IntentKeys;
import com.rensavex.core.plugin.MyPluginService;
import com.rensavex.example.ExampleGameActivity;
import com.rensavex.example.GameSdk;
import com.rensavex.example.RobolectricHost;
import com.rensavex.example.SdkTestSupport;
import com.rensavex.host.sdkmode.HostService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The plugin mode (SdkInternal mode 1) on plugin APKs built here, the DroidPlugin stand-in and the
 * backend stand-in. Under Robolectric no service starts by itself, and the core's service belongs
 * to another package (com.rensavex.plugin): each started service Intent is handed on here as the
 * system would, to one running MyPluginService and one running HostService.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginModeTest {

    /** The framework resources that the build's aapt links against (pom.xml, android.framework). */
    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * Each test gets a new folder for the APK builds; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Running services keyed by the Intent component's class name: one instance per class for the
     * whole test, as the system keeps one running service.
     */
    private final Map<String, Service> services = new HashMap<>();
    /**
     * Every Intent handed to a service, in order. Tests search it for replies, and its size gives
     * the startId of each delivery.
     */
    private final List<Intent> delivered = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        // Reset comes before onAppCreate, so the app starts against cleared static state.
        SdkTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // the game's Application.onCreate
        SdkInternal.getInstance().onAppCreate(app);
        // Files left by an earlier test would be taken as an installed plugin or a finished
        // download.
        deletePluginFiles();
    }

    @After
    public void tearDown() {
        // version 0 is newer than no client's plugin: 400001 offers none to the later tests
        RobolectricHost.backend().publishPlugin(0, new byte[0], "");
        // Sets the rd init value back to 0, after the test that turns reports on.
        RobolectricHost.backend().setInitValue("rd", 0);
        deletePluginFiles();
    }

    @Test
    public void hotUpdateDownloadsThePluginAndTheNextStartRunsTheCoreInIt() throws Exception {
        BackendServer backend = RobolectricHost.backend();
        // Publishes version 300, so the first start's plugin check is offered it.
        backend.publishPlugin(300, Files.readAllBytes(pluginApk(300).toPath()), "new core");

        // First start: no plugin, the built-in core; its init asks 400001 and downloads the plugin.
        ExampleGameActivity game = startGame();
        RobolectricHost.idleUntil(() -> game.getResults().contains("初始化成功"), 20000);
        // Three seconds of looper time let the 2 s timer run out before the download is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RobolectricHost.idleUntil(() -> PluginHelper.getUpdateInfo(app) != null, 20000);
        File download = new File(PluginHelper.getUpdateInfo(app).apkPath);
        assertEquals(300, PluginHelper.getUpdateInfo(app).versionCode);
        // The download must exceed 1 MiB; the APK stores its 1 MiB asset uncompressed, and the
        // client refuses smaller plugin files.
        assertTrue(download.length() > 1024 * 1024);
        // DroidPlugin connected at once: the 2 s timer that has passed since chose no second time
        assertEquals("100,123,106,108", SdkInternal.getInstance().getInitRecord().getResultCode());
        // Counts success lines: split with limit -1 keeps trailing empty strings, so results
        // holding one success line split into two parts and count as 1.
        assertEquals(1, game.getResults().split("初始化成功", -1).length - 1);

        // Next start (a new process): the download is installed and the core runs in the plugin.
        SdkTestSupport.reset();
        // reset and onAppCreate together act as the start of the next process.
        SdkInternal.getInstance().onAppCreate(app);
        // The number of 400008 requests before the second start, so the later check shows the core
        // in the plugin sent its own.
        int initRequests = backend.getReceived(400008).size();
        ExampleGameActivity next = startGame();
        // At this start, init goes out as a service Intent to the plugin instead of running in the
        // built-in core.
        Intent init = nextStartedService();
        assertEquals("123,113,104", SdkInternal.getInstance().getInitRecord().getResultCode());
        assertEquals(1, SdkInternal.getInstance().getInitRecord().getUpdateState());
        assertEquals(Constants.PluginConstants.PLUGIN_PACKAGE, init.getComponent().getPackageName());
        assertEquals(Constants.PluginConstants.PLUGIN_SERVICE_CLASS, init.getComponent().getClassName());
        assertEquals(IntentKeys.FUNC_INIT, init.getStringExtra(IntentKeys.KEY_FUNCTION));
        assertEquals(GameSdk.APP_ID, init.getStringExtra(IntentKeys.KEY_APP_ID));
        assertEquals(GameSdk.APP_KEY, init.getStringExtra(IntentKeys.KEY_SIGN_KEY));

        // MyPluginService makes the core's init; func_init comes back through HostService.
        deliver(init);
        // The looper runs, with each started service Intent delivered, until the success line
        // appears.
        runServicesUntil(() -> next.getResults().contains("初始化成功"));
        assertTrue(backend.getReceived(400008).size() > initRequests);
        assertTrue(delivered.stream().anyMatch(i -> IntentKeys.FUNC_INIT.equals(
                i.getStringExtra(IntentKeys.KEY_RESULT_FUNCTION))));

        // The core in the plugin asks the host about a plugin version; HostService answers it.
        runServicesUntil(() -> PluginHelper.getUpdateInfo(app) != null);
        // Takes the first delivered Intent whose function is handle-function; get() throws if none
        // was delivered.
        Intent answer = delivered.stream().filter(i -> IntentKeys.FUNC_HANDLE_FUNCTION.equals(
                i.getStringExtra(IntentKeys.KEY_FUNCTION))).findFirst().get();
        assertEquals(IntentKeys.FUNC_CHECK_PLUGIN_VERSION, answer.getStringExtra(IntentKeys.KEY_VALUE_STRING));
        assertTrue(answer.getBooleanExtra(IntentKeys.KEY_VALUE_BOOLEAN, false));
    }

    @Test
    public void installedPluginIsChosenAndItsCoreAnswersTheGame() throws Exception {
        RobolectricHost.backend();
        // DroidPlugin kept the plugin installed at an earlier start
        assertEquals(1, PluginHelper.installPlugin(pluginApk(250).getPath()));
        ExampleGameActivity game = startGame();
        // The first started service Intent is the plugin's init; delivering it lets the core in
        // the plugin answer.
        deliver(nextStartedService());
        runServicesUntil(() -> game.getResults().contains("初始化成功"));
        assertEquals("100,106,109", SdkInternal.getInstance().getInitRecord().getResultCode());
        assertEquals(2, SdkInternal.getInstance().getInitRecord().getUpdateState());
        assertEquals(0, PluginHelper.getLoadCount(app));

        // Exit goes to the core in the plugin, and the game's own-exit line comes back through the
        // delivered Intents.
        RobolectricHost.press(game, "退出");
        runServicesUntil(() -> game.getResults().contains("游戏自行退出"));
    }

    @Test
    public void aPluginWhoseInitIsNeverAnsweredIsGivenUpAtTheThirdStart() throws Exception {
        RobolectricHost.backend();
        assertEquals(1, PluginHelper.installPlugin(pluginApk(250).getPath()));
        ExampleGameActivity game = startGame();
        // Two starts: each init Intent is taken but never delivered, so the plugin never answers,
        // and pressing init again counts as a new start.
        for (int start = 1; start <= 2; start++) {
            // func_init goes to the plugin, which never answers it
            assertEquals(IntentKeys.FUNC_INIT, nextStartedService().getStringExtra(IntentKeys.KEY_FUNCTION));
            assertEquals("100,106,109", SdkInternal.getInstance().getInitRecord().getResultCode());
            RobolectricHost.press(game, "初始化");
        }
        // After two unanswered starts, init succeeds without the plugin, and version 250 is no
        // longer valid.
        RobolectricHost.idleUntil(() -> game.getResults().contains("初始化成功"), 20000);
        assertEquals("100,106,109,116", SdkInternal.getInstance().getInitRecord().getResultCode());
        assertFalse(PluginHelper.isVersionValid(app, 250));
    }

    @Test
    public void failedInstallFallsBackToTheBuiltInCoreThenToAnOlderPluginFile() throws Exception {
        BackendServer backend = RobolectricHost.backend();
        // the init reply lets the SDK send reports
        backend.setInitValue("rd", 1);
        // A copy of version 250 at the installed plugin path is the older file to fall back to.
        File older = PluginHelper.getInstalledPluginFile();
        Files.copy(pluginApk(250).toPath(), older.toPath());
        // The saved update points at a version 300 file cut to half its length, so installing it
        // fails.
        File broken = brokenDownload(300);

        ExampleGameActivity game = startGame();
        // At each of the first two starts the built-in core runs. The loop waits for that start's
        // success line, counted by start number, and checks that mode 0 is saved.
        for (int start = 1; start <= 2; start++) {
            // Copied into an effectively final local so the lambda can read it.
            int inits = start;
            RobolectricHost.idleUntil(() -> game.getResults().split("初始化成功", -1).length - 1 == inits, 20000);
            assertEquals("123,107,113,105,110", SdkInternal.getInstance().getInitRecord().getResultCode());
            assertEquals(0, (int) PreferenceStore.getInstance(app).getInt("init_sdk_mode", -1));
            RobolectricHost.press(game, "初始化");
        }

        // Third failed start: the version is given up, and the older plugin file is installed.
        deliver(nextStartedService());
        assertEquals("123,107,113,105,117,119,121", SdkInternal.getInstance().getInitRecord().getResultCode());
        // The broken download is deleted and version 300 is marked invalid.
        assertFalse(broken.exists());
        assertFalse(PluginHelper.isVersionValid(app, 300));
        runServicesUntil(() -> game.getResults().split("初始化成功", -1).length - 1 == 3);
        // reportInitRecord: the record reaches the backend through the core in the plugin (400006)
        runServicesUntil(() -> backend.getReceived(400006).stream()
                .anyMatch(form -> String.valueOf(form.get("errmsg")).contains("119,121")));
    }

    @Test
    public void failedInstallWithoutAnOlderPluginFileInitsTheBuiltInCore() throws Exception {
        RobolectricHost.backend();
        File broken = brokenDownload(300);
        // two earlier starts failed to install it
        PluginHelper.addFailedVersion(app, 300);
        PluginHelper.addFailedVersion(app, 300);

        // With two failures already recorded, this start is the third; with no older file, the
        // built-in core is initialised, and the broken file is still deleted.
        ExampleGameActivity game = startGame();
        RobolectricHost.idleUntil(() -> game.getResults().contains("初始化成功"), 20000);
        assertEquals("123,107,113,105,117,119,120", SdkInternal.getInstance().getInitRecord().getResultCode());
        assertFalse(broken.exists());
    }

    /** Starts the example game and presses its init button. */
    private static ExampleGameActivity startGame() {
        // setup() takes the activity through create, start and resume before the button is
        // pressed.
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        RobolectricHost.press(game, "初始化");
        return game;
    }

    /** A download of that version cut short, in the plugin directory and saved as the update. */
    private File brokenDownload(int versionCode) throws Exception {
        // Creates the directory first, since Files.write does not create missing parent
        // directories.
        new File(PluginHelper.getPluginDir()).mkdirs();
        File broken = new File(PluginHelper.getPluginDir(), "plugin-" + versionCode + ".apk");
        byte[] apk = Files.readAllBytes(pluginApk(versionCode).toPath());
        // Only the first half of the APK is written; a 2,000,000-byte APK becomes 1,000,000 bytes.
        Files.write(broken.toPath(), Arrays.copyOf(apk, apk.length / 2));
        // The update record is saved as if this download had finished.
        PluginHelper.setUpdateRecord(app, new PluginInfo(versionCode, broken.getPath()).toSaveStr());
        return broken;
    }

    /**
     * A plugin APK of package com.rensavex.plugin, made with aapt as the build makes the SDK's
     * resource APK. Its asset is stored uncompressed: the client takes no plugin file under 1 MiB
     * (PluginUpdateManager).
     */
    private File pluginApk(int versionCode) throws Exception {
        File dir = temp.newFolder();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.rensavex.plugin\" android:versionCode=\"" + versionCode + "\"/>").getBytes(UTF_8));
        File assets = new File(dir, "assets");
        assets.mkdir();
        // 1 MiB of zero bytes: compressed, it would shrink far below the 1 MiB the client
        // requires.
        Files.write(new File(assets, "core.bin").toPath(), new byte[1024 * 1024]);
        File apk = new File(dir, "plugin.apk");
        // -0 with an empty extension stores every file uncompressed; -I links against the same
        // framework resources as the build.
        Process aapt = new ProcessBuilder("aapt", "package", "-0", "", "-M", manifest.getPath(),
                "-A", assets.getPath(), "-I", FRAMEWORK_RES, "-F", apk.getPath()).redirectErrorStream(true).start();
        // The output is read before waitFor, so a full pipe cannot block aapt. It is used as the
        // failure message if aapt exits with a nonzero code.
        String output = new String(aapt.getInputStream().readAllBytes(), UTF_8);
        assertEquals(output, 0, aapt.waitFor());
        return apk;
    }

    private Intent nextStartedService() {
        Intent[] next = new Intent[1];
        // getNextStartedService takes the Intent off the queue; the wait lasts up to 20 s.
        RobolectricHost.idleUntil(() -> (next[0] = shadowOf(app).getNextStartedService()) != null, 20000);
        return next[0];
    }

    /** Runs the main looper until the condition holds, handing on every started service Intent. */
    private void runServicesUntil(BooleanSupplier condition) {
        RobolectricHost.idleUntil(() -> {
            Intent intent;
            // Drains every queued service Intent before each check, so Intents that a delivered
            // service starts are also delivered within the same wait.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                deliver(intent);
            }
            return condition.getAsBoolean();
        }, 20000);
    }

    /** As the system does: to the running service of the Intent's class, created at its first Intent. */
    private void deliver(Intent intent) {
        String name = intent.getComponent().getClassName();
        Service service = services.get(name);
        // The service is created on its first Intent: the plugin service class gets
        // MyPluginService, and any other class gets HostService.
        if (service == null) {
            service = name.equals(Constants.PluginConstants.PLUGIN_SERVICE_CLASS)
                    ? Robolectric.buildService(MyPluginService.class).create().get()
                    : Robolectric.buildService(HostService.class).create().get();
            services.put(name, service);
        }
        delivered.add(intent);
        // startId is the number of Intents delivered so far, 1 for the first.
        service.onStartCommand(intent, 0, delivered.size());
    }

    private static void deletePluginFiles() {
        // Empties the plugin directory and the directory of the new plugin file; a subdirectory
        // that still holds files is not deleted.
        for (String dir : new String[]{PluginHelper.getPluginDir(), PluginHelper.getNewPluginFile().getParent()}) {
            // listFiles returns null when the directory does not exist.
            File[] files = new File(dir).listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }
}
