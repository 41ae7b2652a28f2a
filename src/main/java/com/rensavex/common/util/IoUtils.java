/*
 * Close helper that the file and image utilities call in their finally blocks, so cleanup never
 * throws.
 */
package com.rensavex.common.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Closes each non-null argument and ignores errors, so one failing close does not skip the
     * others.
     */
    public static void closeAll(Closeable... closeables) {
        // A null varargs array, as in closeAll((Closeable[]) null), returns at once; null entries
        // are skipped inside the loop.
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    // nothing left to do with a stream that will not close
                }
            }
        }
    }
}
