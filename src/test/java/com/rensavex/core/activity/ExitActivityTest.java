/*
 * Checks the exit flow, the init-failure dialog, forced exit and the loading screen against the
 * shared backend. Each test changes the backend's init answer through setInitValue and
 * setInitRefused, and tearDown restores it. With "es" at 1 the exit button opens ExitActivity;
 * without it the game exits by itself and no activity starts. Dialog text is read with
 * Screens.dialogText and buttons are pressed with Screens.clickDialog, which keeps the tests
 * independent of the dialog activity's views.
 */
package com.rensavex.core.activity;

import static com.rensavex.example.SdkTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;

import com.rensavex.backend.BackendServer;
import com.rensavex.core.app.LoadingManager;
import com.rensavex.core.manager.SdkCore;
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

/**
 * Exit, the blocking dialog and loading screens, and the forced exit. The host answers
 * func_force_exit by killing its process; under Robolectric Process.killProcess only records the
 * pid, which the tests read back (ShadowProcess.wasKilled).
 */
@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

    private final BackendServer backend = RobolectricHost.backend();
    private ExampleGameActivity game;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
    }

    @After
    public void tearDown() {
        // The backend is shared, so the defaults are restored for whichever test runs next.
        backend.setInitValue("es", 0);
        backend.setInitRefused(false);
    }

    @Test
    public void exitScreenConfirmEndsInExitBySdk() {
        // Set before the game initialises, so that init receives the value.
        backend.setInitValue("es", 1);
        game = SdkTestSupport.startInitialisedGame();
        RobolectricHost.press(game, "退出");
        Activity exit = next(ExitActivity.class);

        assertEquals("确定退出游戏吗？", Screens.dialogText("my_content_tv"));
        Screens.clickDialog("my_right_btn");
        assertTrue(game.getResults().contains("SDK 确认退出"));
        assertTrue(exit.isFinishing());
    }

    @Test
    public void exitScreenCancelOnlyClosesIt() {
        backend.setInitValue("es", 1);
        game = SdkTestSupport.startInitialisedGame();
        RobolectricHost.press(game, "退出");
        Activity exit = next(ExitActivity.class);

        Screens.clickDialog("my_left_btn");
        assertTrue(exit.isFinishing());
        // Cancelling adds no exit entry to the game's results.
        assertFalse(game.getResults().contains("退出"));
    }

    @Test
    public void withoutAdsFlagTheGameExitsItself() {
        game = SdkTestSupport.startInitialisedGame();
        RobolectricHost.press(game, "退出");
        assertTrue(game.getResults().contains("游戏自行退出"));
        // No activity was started, so the exit never went through an SDK screen.
        assertNull(RobolectricHost.nextStartedActivity());
    }

    private Activity refusedInit() {
        backend.setInitRefused(true);
        // Built without startInitialisedGame, so init runs only when the button is pressed and
        // meets the refusal.
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        RobolectricHost.press(game, "初始化");
        Activity dialog = next(MyDialogActivity.class);
        assertEquals("初始化失败，请检查网络后重试", Screens.dialogText("my_content_tv"));
        assertEquals("退出游戏", Screens.dialogText("my_left_btn"));
        assertEquals("重新初始化", Screens.dialogText("my_right_btn"));
        return dialog;
    }

    @Test
    public void initFailureDialogRetriesInit() {
        // Recreating the dialog stands for a screen rotation; its text and buttons must survive
        // it.
        Activity dialog = SdkTestSupport.recreate(refusedInit()); // the screen turns
        assertEquals("初始化失败，请检查网络后重试", Screens.dialogText("my_content_tv"));
        assertEquals("重新初始化", Screens.dialogText("my_right_btn"));
        // Counted before the retry, so exactly one more 400008 request afterwards proves the right
        // button ran init once more.
        int tries = backend.getReceived(400008).size();
        backend.setInitRefused(false);

        Screens.clickDialog("my_right_btn");
        RobolectricHost.idleUntil(() -> game.getResults().contains("初始化成功"), 10000);
        assertEquals(tries + 1, backend.getReceived(400008).size());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void initFailureDialogExitForcesExit() {
        Activity dialog = refusedInit();

        Screens.clickDialog("my_left_btn");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void failedAccountSwitchReportedByTheHostForcesExit() {
        game = SdkTestSupport.startInitialisedGame();
        SdkCore.getInstance().onPluginEvent("func_switch_account_result", 0, true, null);
        Activity dialog = next(MyDialogActivity.class);

        assertEquals("退出游戏", Screens.dialogText("my_right_btn"));
        // Showing the dialog alone does not kill the process; only the click does.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        Screens.clickDialog("my_right_btn");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void loadingScreenBlocksBackAndClosesWhenHidden() {
        game = SdkTestSupport.startInitialisedGame();
        LoadingManager.getInstance().showLoadingActivity(game);
        Activity loading = next(LoadingActivity.class);

        // Back is ignored while the loading screen is up.
        loading.onBackPressed();
        assertFalse(loading.isFinishing());
        LoadingManager.getInstance().hideLoadingActivity(game);
        // Hiding finishes the loading screen asynchronously, so the test idles until it does.
        RobolectricHost.idleUntil(loading::isFinishing, 5000);

        // Hidden before it came up (the login's message check is quick): it closes itself.
        SdkTestSupport.loginNewPlayer(game);
        // next still returns the late-starting loading screen, which is already finishing when it
        // is obtained.
        assertTrue(next(LoadingActivity.class).isFinishing());
    }
}
