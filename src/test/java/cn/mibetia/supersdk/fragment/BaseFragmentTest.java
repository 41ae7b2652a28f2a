/*
 * Exercises BaseFragment's switching and pushing on a real FragmentManager under Robolectric, with
 * TestHostActivity as the host and its numbered Screen fragments as content. Each test shows a
 * first screen through host.show, which commits at once. It then has that fragment switch or push
 * to a second one and runs executePendingTransactions, so the queued commit has landed before
 * anything is asserted. The assertions read back hidden state, the tag the target was added under,
 * the back stack count and the host's selected field, which the fragments update through
 * setSelectedFragment.
 */
package cn.mibetia.supersdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * JUnit makes a new test instance per test, so every test gets a fresh activity and
     * FragmentManager from these initialisers.
     */
    private final TestHostActivity host = Robolectric.buildActivity(TestHostActivity.class).setup().get();
    private final FragmentManager fm = host.getFragmentManager();

    @Test
    public void switchingHidesThisAddsTheTargetByItsIdAndShowsItAgainLater() {
        TestHostActivity.Screen first = host.show(new TestHostActivity.Screen(1));
        assertSame(first, host.selected);
        assertSame(host, first.secondaryHost);

        TestHostActivity.Screen second = new TestHostActivity.Screen(2);
        first.switchFragment(second, false);
        // switchFragment only queues its transaction; without running it here the assertions below
        // would still see the old state.
        fm.executePendingTransactions();
        assertTrue(first.isHidden());
        assertSame(second, fm.findFragmentByTag("2"));
        assertSame(second, host.selected);
        // Switching with false leaves the back stack empty, whereas pushFragment in the next test
        // adds one entry.
        assertEquals(0, fm.getBackStackEntryCount());

        // the target is already added, so it is shown again rather than added twice
        second.switchFragment(first, false);
        fm.executePendingTransactions();
        assertTrue(second.isHidden());
        assertFalse(first.isHidden());
        assertSame(first, host.selected);
    }

    @Test
    public void aPushedFragmentGoesOnTheBackStackAndPoppingItSelectsTheFirstAgain() {
        TestHostActivity.Screen first = host.show(new TestHostActivity.Screen(1));
        TestHostActivity.Screen second = new TestHostActivity.Screen(2);
        first.pushFragment(second);
        fm.executePendingTransactions();
        assertEquals(1, fm.getBackStackEntryCount());
        assertSame(second, host.selected);

        // popBackStackImmediate returns true only if an entry was popped; reversing the push
        // removes second, shows first again and moves the host's selection back to it.
        assertTrue(fm.popBackStackImmediate());
        assertFalse(second.isAdded());
        assertFalse(first.isHidden());
        assertSame(first, host.selected);
    }

    @Test
    public void aHostWithoutBackHandledInterfaceIsRefused() {
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            // commitNow attaches the fragment synchronously, so the failed host check is thrown
            // inside this try rather than later on the looper.
            plain.getFragmentManager().beginTransaction().add(new TestHostActivity.Screen(1), "x").commitNow();
            fail();
        } catch (ClassCastException expected) {
            // The message is part of what is checked, so changing the text in BaseFragment breaks
            // this test.
            assertEquals("Hosting Activity must implement BackHandledInterface", expected.getMessage());
        }
    }
}
