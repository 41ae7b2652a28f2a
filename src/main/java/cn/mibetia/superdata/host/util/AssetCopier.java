/*
 * Copies bundled assets and streams into files, creating the folders they need, and reports 0 for
 * success and -1 for failure instead of throwing. copyAssetToFile opens the asset and passes the
 * stream to copyStreamToFile. That method first calls ensureParentDirectory, which relies on
 * ensureDirectory.
 */
package cn.mibetia.superdata.host.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetCopier {
	public static int copyAssetToFile(Context context, String assetFileName, File targetFile) {
		InputStream stream = null;

		try {
			stream = context.getAssets().open(assetFileName);
			// Append is false, so any existing target is truncated and replaced.
			return copyStreamToFile(targetFile, stream, false);
		} catch (Exception e) {
		} finally {
			try {
				stream.close();
			} catch (Exception e2) {
			}
		}

		return -1;
	}

	private static final Class<?>[] SIGNATURE_TYPES = {
		String.class,
		int.class,
		int.class,
		int.class
	};

	public static int ensureDirectory(File dir) {
		if (dir.exists()) {
			if (dir.isDirectory()) {
				return 0;
			}
			// A plain file in the way is removed so that mkdirs can create the directory; if the
			// delete fails, mkdirs fails too and the method returns -1.
			dir.delete();
		}

		if (!dir.mkdirs()) {
			return -1;
		}
		return 0;
	}

	public static int copyStreamToFile(File targetFile, InputStream source, boolean append) {
		FileOutputStream out = null;

		ensureParentDirectory(targetFile);

		try {
			out = new FileOutputStream(targetFile, append);
			// The buffer is 32768 bytes; the source stream stays open, and the caller must close
			// it.
			byte[] buff = new byte[1024 * 32];
			while (true) {
				int r = source.read(buff);
				if (r == -1) {
					break;
				}
				out.write(buff, 0, r);
			}
			out.flush();
		} catch (Exception e) {
			return -1;
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
		return 0;
	}

	public static String getDirPath(Context context, String dirName) {
		return context.getDir(dirName, Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
	}

	public static void ensureParentDirectory(File targetFile) {
		File parentDir = targetFile.getParentFile();
		if ((parentDir != null) && (!parentDir.isDirectory())) {
			ensureDirectory(parentDir);
		}
	}
}
