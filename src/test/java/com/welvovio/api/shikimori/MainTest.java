/*
 * Runs the command-line entry point against the local servers, then checks what it printed and the
 * session it left, and that signing out ends that session. signOut runs after every test and also
 * clears the mirror property, so a failing test leaves neither a session nor a server address for
 * the next one.
 */
package com.welvovio.api.shikimori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import server.Servers;

/** Main.kt run as a command (plain JVM, the mirror in a system property) against the stand-in servers. */
public class MainTest {

    @After
    public void signOut() {
        ShikimoriApi.INSTANCE.unauth();
        System.clearProperty(ShikimoriApi.MIRROR_SETTING);
    }

    @Test
    public void signsInReadsAndPrintsOneLineSeparator() throws Exception {
        // Servers.start returns the settings the servers answer at, and the mirror entry reaches
        // the code as a system property.
        Map<String, String> settings = Servers.start();
        System.setProperty(ShikimoriApi.MIRROR_SETTING, settings.get(ShikimoriApi.MIRROR_SETTING));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for an autoflushing buffer and put back in finally, even if main
        // throws, so the whole output can be compared.
        System.setOut(new PrintStream(printed, true));
        try {
            MainKt.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // main must print exactly one line separator and nothing more.
        assertEquals(System.lineSeparator(), printed.toString());
        assertEquals("sample_user", ShikimoriApi.INSTANCE.getCredentials().getNickname());
        assertTrue(ShikimoriApi.isAuthorized());

        // Signing out clears the nickname credentials (clearCredentials)
        ShikimoriApi.INSTANCE.unauth();
        assertFalse(ShikimoriApi.isAuthorized());
        assertEquals("", ShikimoriApi.INSTANCE.getCredentials().getApiAccessToken());
    }
}
