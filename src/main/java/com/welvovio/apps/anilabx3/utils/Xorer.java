/*
 * XORs byte data with the bytes of a key string, either rewriting a file in place through a
 * sibling "_xor" file or decoding a file into memory. Both file methods read in 1024-byte buffers
 * and pass each buffer to xorArray separately, so the key starts over at every buffer. XOR with
 * the same byte at the same position undoes itself, so deXorFile reverses xorFile when the reads
 * split the file the same way.
 */
package com.welvovio.apps.anilabx3.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Xorer {
    /**
     * Position i uses key byte i while i is below the key length. With key k0 k1 k2 and five data
     * bytes the result is d0^k0, d1^k1, d2^k2, d3^k0, d4^k0. An empty key throws
     * ArrayIndexOutOfBoundsException on the first byte.
     */
    public static byte[] xorArray(byte[] data, byte[] keys) {
        byte[] xorData = new byte[data.length];
        byte b;
        for (int i = 0, j = 0; i < xorData.length; i++) {
            b = data[i];
            int next;
            // Once the key is used up, its first byte is used for the rest of the data
            if (j < keys.length) {
                next = j + 1;
            } else {
                next = j;
                j = 0;
            }
            xorData[i] = (byte) (keys[j] ^ b);
            j = next;
        }
        return xorData;
    }

    public static void xorFile(File file, String keys) {
        FileInputStream is = null;
        FileOutputStream fos = null;

        File xoredFile = null;

        try {
            is = new FileInputStream(file);
            xoredFile = new File(file.getAbsolutePath() + "_xor");
            fos = new FileOutputStream(xoredFile);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = is.read(buffer);
                if (read == -1) {
                    break;
                }

                // The whole buffer is transformed, including stale bytes past read, but only the
                // first read bytes are written; keys.getBytes() uses the platform default charset.
                buffer = Xorer.xorArray(buffer, keys.getBytes());
                fos.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Replace the original only when the xored copy was created
        if (fos != null) {
            file.delete();
            xoredFile.renameTo(file);
        }
    }

    public static ByteArrayOutputStream deXorFile(File file, String keys) {
        FileInputStream is = null;
        ByteArrayOutputStream baos = null;

        try {
            is = new FileInputStream(file);
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int read = is.read(buffer);
                if (read == -1) {
                    break;
                }

                buffer = Xorer.xorArray(buffer, keys.getBytes());

                baos.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Returns null when the file cannot be opened, since the stream is created only after the
        // input opens. Closing a ByteArrayOutputStream has no effect, so the returned bytes stay
        // readable.
        return baos;
    }
}
