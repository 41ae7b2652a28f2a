/*
 * Checks AssetCopier under Robolectric. Copying an asset into a subdirectory returns 0, a second
 * copy to the same target also returns 0, and the file then holds exactly one copy of the asset's
 * content. An asset that does not exist gives -1.
 */
package cn.mibetia.superdata.host.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AssetCopierTest {

    @Test
    public void copiesAnAssetOfThePackagedApkAndOverwritesTheTarget() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The target sits in a "sub" directory under the path getDirPath returns, so the copy must
        // create that directory itself.
        File target = new File(AssetCopier.getDirPath(context, "copy") + "sub/pk.txt");

        assertEquals(0, AssetCopier.copyAssetToFile(context, "rensavex_pk_id.txt", target));
        // The repeat copy, followed by the exact-content check, shows that the target is
        // overwritten rather than appended to.
        assertEquals(0, AssetCopier.copyAssetToFile(context, "rensavex_pk_id.txt", target));

        assertEquals("10001\n", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aMissingAssetGivesMinusOne() {
        Context context = RuntimeEnvironment.getApplication();
        File target = new File(context.getCacheDir(), "missing.txt");

        assertEquals(-1, AssetCopier.copyAssetToFile(context, "no_such_asset.txt", target));
    }
}
