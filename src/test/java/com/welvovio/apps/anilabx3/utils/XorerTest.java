/*
 * Exercises Xorer's array form on a zero buffer, which makes the applied key bytes visible
 * directly, and a file round trip with a string key inside a temporary folder.
 */
package com.welvovio.apps.anilabx3.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XorerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void keyIsUsedOnceThenItsFirstByteForTheRest() {
        // XOR with zero bytes returns the key stream itself. Key {1, 2} is applied in full to the
        // first two bytes and then only its first byte is used for the rest, giving 1, 2, 1, 1, 1.
        byte[] out = Xorer.xorArray(new byte[5], new byte[]{1, 2});
        assertArrayEquals(new byte[]{1, 2, 1, 1, 1}, out);
    }

    @Test
    public void xorFileThenDeXorFileGivesTheInputBack() throws Exception {
        byte[] data = new byte[3000];
        // The values are i*7 truncated to a byte, so the contents vary and any XOR with the key
        // visibly changes them.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        File file = folder.newFile("data.bin");
        Files.write(file.toPath(), data);

        Xorer.xorFile(file, "secret");
        assertFalse(Arrays.equals(data, Files.readAllBytes(file.toPath())));
        // The file is changed in place, and no "_xor" side file is left behind afterwards.
        assertFalse(new File(file.getPath() + "_xor").exists());

        // deXorFile hands the restored bytes back in memory as a stream; it is checked here
        // against the original array.
        assertArrayEquals(data, Xorer.deXorFile(file, "secret").toByteArray());
    }
}
