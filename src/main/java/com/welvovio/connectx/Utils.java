/*
 * Small stream and parsing helpers for the package: tolerant number parsing, blank checks, a copy
 * loop with progress, and closing that swallows IOException.
 */
package com.welvovio.connectx;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Utils {

    /**
     * Called after each copied batch with the byte count so far.
     */
    interface OnBatchCopyListener {
        void onCopy(long byteCopied);
    }

    /**
     * Trims first; null, "4.2" or "" give def, " 42 " gives 42.
     */
    static long getLongDef(String value, long def) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return def;
        }
    }

    static boolean isNotEmpty(String value) {
        return value != null && !value.trim().isEmpty();
    }

    static long copy(InputStream in, OutputStream out, OnBatchCopyListener listener) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
            total += read;
            // The listener gets the running total, not the size of this read: after reads of 8192
            // and 500 bytes it sees 8192, then 8692.
            if (listener != null) listener.onCopy(total);
        }
        return total;
    }

    static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException ignored) {
        }
    }
}
