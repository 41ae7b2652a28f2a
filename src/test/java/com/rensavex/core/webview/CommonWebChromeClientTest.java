/*
 * Exercises the file-chooser path of the WebChromeClient that CommonWebActivity's WebView carries.
 * The test calls onShowFileChooser itself, answers the started picker with a result, and reads
 * what the SDK passed to the page's callback. External storage state is set explicitly, because
 * the picker opens only when storage reads as mounted.
 */
package com.rensavex.core.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rensavex.core.activity.CommonWebActivity;
import com.rensavex.example.RobolectricHost;
import com.rensavex.example.SdkTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** An upload field of an SDK page (<input type=file>): the image picker and what reaches the page. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebChromeClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity page;
    private WebView web;
    /**
     * Holds the value handed to the page's callback. Java null means not called yet, so a null
     * answer is stored as the string "null" to tell the two apart.
     */
    private final Object[] answer = new Object[1];

    @Before
    public void setUp() {
        SdkTestSupport.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // Robolectric has no card
        CommonWebActivity.start(RuntimeEnvironment.getApplication(), "反馈", "http://web.api.example/web/help", false);
        page = RobolectricHost.startNext(5000);
        web = RobolectricHost.view(page, "my_web_view");
        // Clears any start-for-result intents queued while the page opened, so chooseFile sees
        // only its own picker.
        while (shadowOf(page).getNextStartedActivityForResult() != null) {
            // the start of this page
        }
    }

    /** The page's upload field asks for a file; returns the picker the SDK started, or null. */
    private ShadowActivity.IntentForResult chooseFile() {
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Returning true means the client takes the request and will call the callback itself.
        assertTrue(chrome.onShowFileChooser(web, value -> answer[0] = value == null ? "null" : value, null));
        // Idling the main looper lets the client start the picker before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getNextStartedActivityForResult();
    }

    private void pick(ShadowActivity.IntentForResult picker, Intent result) {
        // A null result stands for the player backing out and is sent as RESULT_CANCELED. Waits up
        // to 10 s, because the callback may follow background work.
        shadowOf(page).receiveResult(picker.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        RobolectricHost.idleUntil(() -> answer[0] != null, 10000);
    }

    private File image(String name, Bitmap.CompressFormat format) throws IOException {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 64 by 48 bitmap at quality 100 gives a real image file in the requested format.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(format, 100, out);
        }
        return file;
    }

    @Test
    public void aPickedPngReachesThePageAsACompressedJpeg() throws IOException {
        ShadowActivity.IntentForResult picker = chooseFile();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // The chooser wraps an ACTION_PICK intent for any image type.
        Intent pickImage = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pickImage.getAction());
        assertEquals("image/*", pickImage.getType());

        pick(picker, new Intent().setData(Uri.fromFile(image("photo.png", Bitmap.CompressFormat.PNG))));

        Uri[] uris = (Uri[]) answer[0];
        File jpeg = new File(uris[0].getPath());
        // The page gets a new file rather than the picked one: compressed_1.jpg.
        assertEquals("compressed_1.jpg", jpeg.getName());
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        // FF D8 is the JPEG start-of-image marker, so the PNG was re-encoded as JPEG.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
    }

    @Test
    public void otherFilesACancelAndAMissingCardGiveThePageNothing() throws IOException {
        // The picked file is empty and has a .gif name; it is refused with a toast and a null
        // answer.
        pick(chooseFile(), new Intent().setData(Uri.fromFile(tmp.newFile("anim.gif"))));
        assertEquals("null", answer[0]);
        assertEquals("上传的图片仅支持png或jpg格式", ShadowToast.getTextOfLatestToast());

        // Reset so the next callback can be told apart from the last one.
        answer[0] = null;
        pick(chooseFile(), null);
        assertEquals("null", answer[0]);
        assertEquals("取消选择图片", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        answer[0] = null;
        // With storage removed no picker starts, the callback gets null at once, and a toast says
        // the card is missing.
        assertNull(chooseFile());
        assertEquals("SD卡不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("null", answer[0]);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertNotNull(chooseFile()); // the next upload opens the picker again
    }
}
