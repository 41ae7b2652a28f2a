/*
 * Drives NoticeManager's start-up and login checks against an InitData the test installs and
 * edits, and records for each check whether a NoticeActivity started or the continue callback ran
 * at once. The flag nflag picks both the step and the notice type, and st caps how many times a
 * day type 0 shows. The daily count is kept in PreferenceStore as a date-dash-count string, so a
 * count stamped with an older date no longer limits anything.
 */
package com.rensavex.core.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.rensavex.core.activity.NoticeActivity;
import com.rensavex.core.app.PreferenceStore;
import com.rensavex.core.bean.InitData;
import com.rensavex.core.callback.Callback;
import com.rensavex.core.data.DataManager;
import com.rensavex.example.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** When the start-up and login notices show (nflag, st) and when they let the chain go on at once. */
@RunWith(RobolectricTestRunner.class)
public class NoticeManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private InitData init;
    /**
     * Counts runs of the continue callback across every check in a test; checks compares it before
     * and after each step instead of resetting it.
     */
    private int goneOn;

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        init = new InitData();
        DataManager.getInstance().getGlobalData(app).setInitData(init);
        init.setNoticeUrl("http://web.api.example/web/notice");
    }

    /** "i" = a start-up check, "l" = a login check; each letter gives "N" (notice type N shown) or "-" (went on). */
    private String checks(String kinds) {
        StringBuilder shown = new StringBuilder();
        Callback<Void> goOn = result -> goneOn++;
        // Any letter other than 'i' runs a login check.
        for (char kind : kinds.toCharArray()) {
            int before = goneOn;
            if (kind == 'i') {
                NoticeManager.getInstance().checkInitNotice(app, goOn);
            } else {
                NoticeManager.getInstance().checkLoginNotice(app, goOn);
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                assertEquals(NoticeActivity.class.getName(), started.getComponent().getClassName());
                // A shown notice holds the chain, so the callback must not have run yet.
                assertEquals(before, goneOn);
                // Appends the int "type" extra, which is -1 if missing, so a missing extra shows
                // up as "-1" in the result.
                shown.append(started.getIntExtra("type", -1));
            } else {
                assertEquals(before + 1, goneOn);
                shown.append('-');
            }
        }
        return shown.toString();
    }

    @Test
    public void aNoticeShowsAtMostStTimesADayAtItsOwnStep() {
        init.setShowNoticeCount(2);
        init.setNoticeFlag(1);
        // With st 2 and nflag 1, the first two start-up checks show type 0 and the third goes on;
        // login checks then never show.
        assertEquals("00-", checks("iii"));
        assertEquals("---", checks("lll"));
        init.setNoticeFlag(2);
        // nflag 2 moves the notice to login: start-up goes on, and login shows twice before going
        // on, so login has its own count apart from the two start-up shows above.
        assertEquals("-00-", checks("illl"));
    }

    @Test
    public void yesterdaysCountIsForgotten() {
        init.setShowNoticeCount(1);
        init.setNoticeFlag(1);
        String yesterday = new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        // A count of 5 stamped with yesterday's date, in the stored form yyyyMMdd-count, would
        // already exceed st 1; the next start-up check still shows once, so a stale date restarts
        // the count.
        PreferenceStore.getInstance(app).putEncodedString("notice_init_count", yesterday + "-5");
        assertEquals("0-", checks("ii"));
    }

    @Test
    public void preDownloadNoticesShowEveryTimeAtTheirStep() {
        init.setShowNoticeCount(1);
        init.setNoticeFlag(3);
        // nflag 3 shows type 1 at every start-up check regardless of st 1, and never at login;
        // nflag 4 moves the same behaviour to login.
        assertEquals("111-", checks("iiil"));
        init.setNoticeFlag(4);
        assertEquals("-11", checks("ill"));
    }

    @Test
    public void noFlagOrNoUrlShowsNothing() {
        init.setShowNoticeCount(1);
        // With nflag left at its default every check goes on; with a flag but an empty notice URL,
        // they go on too.
        assertEquals("--", checks("il"));
        init.setNoticeFlag(1);
        init.setNoticeUrl("");
        assertEquals("-", checks("i"));
    }
}
