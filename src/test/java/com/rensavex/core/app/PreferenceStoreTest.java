/*
 * Checks PreferenceStore and the DataManager cache kept in it. A GlobalData saved before
 * SdkTestSupport.reset() must come back after it as a different object holding the same values.
 * The other tests read the store's SharedPreferences file "wp" directly. They check that strings
 * are stored encoded and how reads treat a value that is not.
 */
package com.rensavex.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensavex.core.data.DataManager;
import com.rensavex.core.data.GlobalData;
import com.rensavex.example.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SdkTestSupport.reset();
    }

    /** DataManager keeps GlobalData with putObject; the next process reads it back with getObject. */
    @Test
    public void anObjectIsRestoredInTheNextProcess() {
        GlobalData saved = DataManager.getInstance().getGlobalData(context);
        saved.setAppId("1001");
        saved.getUserData().setUsername("player1");
        // Written before the reset, so what is read back after it can only come from storage.
        DataManager.getInstance().saveCache(context);

        SdkTestSupport.reset();
        GlobalData restored = DataManager.getInstance().getGlobalData(context);
        // A different instance shows the data was rebuilt from storage rather than kept in memory.
        assertNotSame(saved, restored);
        assertEquals("1001", restored.getAppId());
        assertEquals("player1", restored.getUserData().getUsername());
    }

    /** Strings are stored Base64-encoded; a stored value that isn't Base64 gives the default, or itself with none. */
    @Test
    public void stringsAreEncodedAndAValueThatIsNotBase64FallsBack() {
        PreferenceStore store = PreferenceStore.getInstance(context);
        SharedPreferences raw = context.getSharedPreferences("wp", Context.MODE_PRIVATE);
        store.putEncodedString("username", "player1");
        // The raw value differs from the plain text, so putEncodedString stored it encoded.
        assertNotEquals("player1", raw.getString("username", null));
        assertEquals("player1", store.getString("username", ""));

        // commit writes synchronously, so the next read already sees the value that is not Base64.
        raw.edit().putString("username", "not base64!").commit();
        // Given a default, a value that does not decode yields the default; without one, the raw
        // value comes back.
        assertEquals("guest", store.getString("username", "guest"));
        assertEquals("not base64!", store.getString("username"));
    }

    /** A key that holds an encoded string and not an object reads back as null. */
    @Test
    public void anObjectReadOfAStringGivesNull() {
        PreferenceStore store = PreferenceStore.getInstance(context);
        store.putEncodedString("username", "player1");
        // Reading an encoded string as an object gives null rather than throwing.
        assertNull(store.getObject("username"));
    }
}
