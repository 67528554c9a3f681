/*
 * Checks that WebVTTParser reads cues from a WEBVTT stream, with or without cue ids and settings,
 * in both mm:ss.mmm and hh:mm:ss.mmm time formats. It also checks that prepareParts writes the
 * cues to files split at a given offset.
 */
package com.welvovio.apps.anilabx3.parsers;

import static org.junit.Assert.assertEquals;

import com.welvovio.apps.anilabx3.models.VTTModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebVTTParserTest {

    /**
     * The header has a Kind line. The first cue has an id, "1", a setting, align:start, and an
     * indented second line; the last cue uses hours.
     */
    private static final String VTT = "WEBVTT\nKind: captions\n\n"
            + "1\n00:01.000 --> 00:04.000 align:start\nHello\n  there\n\n"
            + "00:05.500 --> 00:09.000\nSpans the cut\n\n"
            + "01:00:10.250 --> 01:00:12.000\nLater\n";

    @Test
    public void parsesTheCuesAndSplitsThemAtAnOffset() throws Exception {
        ArrayList<VTTModel> cues = WebVTTParser.parse(new ByteArrayInputStream(VTT.getBytes(StandardCharsets.UTF_8)));
        assertEquals(3, cues.size());
        assertEquals(1000, cues.get(0).getStartTimeMillis());
        assertEquals(4000, cues.get(0).getEndTimeMillis());
        // The indent of "  there" is trimmed, and the cue's lines are joined with a newline.
        assertEquals("Hello\nthere", cues.get(0).getSubtitleString().toString());
        assertEquals("01:00:10.250", cues.get(2).getStartTime());
        // 1 hour plus 10.25 seconds is 3600000 + 10250 = 3610250 ms.
        assertEquals(3610250, cues.get(2).getStartTimeMillis());

        // Splits at 7000 ms. The first file holds the cues starting before the cut, including the
        // one that runs across it, without ids or settings.
        List<String> paths = WebVTTParser.prepareParts(cues, 7000);
        assertEquals("WEBVTT\n\n00:01.000 --> 00:04.000\nHello\nthere\n\n00:05.500 --> 00:09.000\nSpans the cut\n\n",
                Files.readString(new File(paths.get(0)).toPath()));
        // The second file holds the cues after the cut, shifted back by 7000 ms and written with
        // hours. The cue from 5.5 to 9 s is clipped to start at 0 and ends at 2 s, and
        // 01:00:10.250 becomes 01:00:03.250.
        assertEquals("WEBVTT\n\n00:00:00.000 --> 00:00:02.000\nSpans the cut\n\n01:00:03.250 --> 01:00:05.000\nLater\n\n",
                Files.readString(new File(paths.get(1)).toPath()));
    }
}
