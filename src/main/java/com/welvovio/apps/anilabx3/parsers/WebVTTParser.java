/*
 * Reads WebVTT subtitles from a stream into VTTModel cues, and can split a cue list at a playback
 * offset into two temporary .vtt files. parse checks the header, skips metadata lines up to the
 * first empty line, then reads cues until the stream ends, turning each timestamp into
 * milliseconds with parseTimestampMillis. prepareParts sorts cues by the offset and hands each
 * group to createVttStringAndSave, which writes a WEBVTT header and one block per cue through
 * appendString. Only the second file has its times shifted so that the offset becomes zero.
 */
package com.welvovio.apps.anilabx3.parsers;

import android.os.Environment;

import com.welvovio.apps.anilabx3.helpers.StorageHelper;
import com.welvovio.apps.anilabx3.managers.Utils;
import com.welvovio.apps.anilabx3.models.VTTModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebVTTParser {

    /**
     * Accepts an optional byte order mark, the word WEBVTT, and optionally a space or tab followed
     * by any text, for example "WEBVTT - Episode 1".
     */
    private static final String WEBVTT_FILE_HEADER_STRING = "^\ufeff?WEBVTT((\\u0020|\t).*)?$";
    /**
     * Valid WEBVTT metadata header line that can follow the file header.
     */
    private static final String WEBVTT_METADATA_HEADER_STRING = "\\S*[:=]\\S*";
    /**
     * Matches a WEBVTT cue identifier (an optional line without "-->" before the timestamps).
     */
    private static final String WEBVTT_CUE_IDENTIFIER_STRING = "^(?!.*(-->)).*$";
    /**
     * Matches a valid webvtt timestamp.
     */
    private static final String WEBVTT_TIMESTAMP_STRING = "(\\d+:)?[0-5]\\d:[0-5]\\d\\.\\d{3}";
    /**
     * Matches a single cue setting.
     */
    private static final String WEBVTT_CUE_SETTING_STRING = "\\S*:\\S*";

    private static final Pattern WEBVTT_FILE_HEADER = Pattern.compile(WEBVTT_FILE_HEADER_STRING);
    private static final Pattern WEBVTT_METADATA_HEADER = Pattern.compile(WEBVTT_METADATA_HEADER_STRING);
    private static final Pattern WEBVTT_CUE_IDENTIFIER = Pattern.compile(WEBVTT_CUE_IDENTIFIER_STRING);
    private static final Pattern WEBVTT_TIMESTAMP = Pattern.compile(WEBVTT_TIMESTAMP_STRING);
    private static final Pattern WEBVTT_CUE_SETTING = Pattern.compile(WEBVTT_CUE_SETTING_STRING);

    /**
     * The do-while ends only by throwing or by returning from the cue loop at end of stream. A
     * header line counts as metadata when it holds a ':' or '=' anywhere, since that pattern is
     * used with find. The first empty line switches to cue parsing, and a stream that ends before
     * it fails.
     */
    public static ArrayList<VTTModel> parse(InputStream inputStream) throws IOException {
        ArrayList<VTTModel> models = new ArrayList<>();
        BufferedReader webvttData = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

        String line = webvttData.readLine();
        if (line == null || !WEBVTT_FILE_HEADER.matcher(line).matches()) {
            throw new IOException("Expected WEBVTT. Got " + line);
        }
        do {
            line = webvttData.readLine();
            if (line == null) {
                throw new IOException("Expected an empty line after webvtt header");
            }
            if (line.isEmpty()) {
                // Parsing cues
                while (true) {
                    line = webvttData.readLine();
                    if (line == null) {
                        return models;
                    }
                    // Lines holding only whitespace between cues are skipped.
                    if ("".equals(line.trim())) {
                        continue;
                    }
                    Matcher cueIdentifierMatcher = WEBVTT_CUE_IDENTIFIER.matcher(line);
                    // Any line without "-->" counts as an identifier, so the timing is taken from
                    // the line after it.
                    if (cueIdentifierMatcher.find()) {
                        // Skip cue identifier
                        line = webvttData.readLine();
                    }
                    // Parsing cue timing
                    Matcher cueTimingMatcher = WEBVTT_TIMESTAMP.matcher(line);
                    if (!cueTimingMatcher.find()) {
                        throw new IOException("Expected cue start time: " + line);
                    }
                    String startTimeString = cueTimingMatcher.group();
                    long startTime = parseTimestampMillis(startTimeString);
                    if (!cueTimingMatcher.find()) {
                        throw new IOException("Expected cue end time: " + line);
                    }
                    String endTimeString = cueTimingMatcher.group();
                    long endTime = parseTimestampMillis(endTimeString);

                    String cueSettingsList = line.substring(line.indexOf(endTimeString) + endTimeString.length());
                    Matcher cueSettingMatcher = WEBVTT_CUE_SETTING.matcher(cueSettingsList);
                    while (cueSettingMatcher.find()) {
                        cueSettingMatcher.group();
                    }

                    // Parse cue text
                    StringBuilder text = new StringBuilder();
                    while (true) {
                        line = webvttData.readLine();
                        if (line == null || line.isEmpty()) {
                            break;
                        }
                        if (text.length() > 0) {
                            text.append("\n");
                        }
                        text.append(line.trim());
                    }
                    // Both the millisecond values and the original timestamp strings are kept; the
                    // strings are written back unchanged into the first split file.
                    VTTModel model = new VTTModel(startTime, endTime, startTimeString, endTimeString, text);
                    models.add(model);
                }
            }
        } while (WEBVTT_METADATA_HEADER.matcher(line).find());
        throw new IOException("Expected WebVTT metadata header. Got " + line);
    }

    /**
     * The part before the dot is folded base 60, and the part after it is added as milliseconds.
     * "1:02:03.456" gives 1, then 62, then 3723 seconds, so 3723456; "02:03.456" gives 123456.
     */
    private static long parseTimestampMillis(String s) throws NumberFormatException {
        if (!s.matches(WEBVTT_TIMESTAMP_STRING)) {
            throw new NumberFormatException("has invalid format");
        }

        String[] parts = s.split("\\.", 2);
        long value = 0;
        for (String group : parts[0].split(":")) {
            value = value * 60 + Long.parseLong(group);
        }
        return (value * 1000 + Long.parseLong(parts[1]));
    }

    /**
     * With an offset of 10000, a cue from 8000 to 12000 goes to both lists, a cue from 5000 to
     * 10000 only to the first, and one from 10000 to 11000 only to the second. The two files are
     * always 1.vtt and 2.vtt in the same temp folder, so each call overwrites the previous pair.
     * The returned list holds their paths in that order.
     */
    public static ArrayList<String> prepareParts(ArrayList<VTTModel> subInfos, long offsetMillis) throws IOException {
        ArrayList<String> paths = new ArrayList<>();
        //Linked for subtitles which has pause time on current position
        ArrayList<VTTModel> linkedSubInfos = new ArrayList<VTTModel>();
        ArrayList<VTTModel> newSubInfos = new ArrayList<VTTModel>();

        for (VTTModel subInfo : subInfos) {

            //If offset is bigger than start of subtitle
            //And offset less than end of subtitle,
            //So it goes to both parts
            if (subInfo.getStartTimeMillis() < offsetMillis && subInfo.getEndTimeMillis() > offsetMillis) {
                newSubInfos.add(subInfo);
                linkedSubInfos.add(subInfo);
            } else if (subInfo.getStartTimeMillis() < offsetMillis) {
                //And offset not less than end of subtitle,
                //So we put it to first part
                linkedSubInfos.add(subInfo);
            } else {
                //And offset not bigger than start of subtitle,
                //So we put it to second part
                newSubInfos.add(subInfo);
            }
        }

        String vttpath1 = Environment.getExternalStorageDirectory() + File.separator + StorageHelper.TempFolder
                + File.separator + "1.vtt";
        String vttpath2 = Environment.getExternalStorageDirectory() + File.separator + StorageHelper.TempFolder
                + File.separator + "2.vtt";

        // The first part keeps its original timing; the second is shifted back by the offset.
        createVttStringAndSave(linkedSubInfos, offsetMillis, vttpath1, false);
        createVttStringAndSave(newSubInfos, offsetMillis, vttpath2, true);

        paths.add(vttpath1);
        paths.add(vttpath2);

        return paths;
    }

    private static void createVttStringAndSave(ArrayList<VTTModel> subInfos, long offsetMillis, String path, boolean modifyTiming) throws IOException {
        StringBuilder     mBuilder = new StringBuilder();
        // The blank line after the header is the empty line that parse expects before the cues.
        mBuilder.append("WEBVTT\n\n");
        for (VTTModel subInfo : subInfos) {
            appendString(mBuilder, subInfo, offsetMillis,modifyTiming);
        }

        Utils.saveStringToFile(path, mBuilder);
    }

    private static void appendString(StringBuilder builder, VTTModel subInfo, long offsetMillis, boolean modify) {
        long start;
        long end;

        if(!modify){
            builder.append(String.format("%s --> %s",
                    subInfo.getStartTime(),
                    subInfo.getEndTime()));
        } else {
            // Cues that straddle the offset would get a negative start, so it is clamped to zero.
            // Their end is past the offset and stays positive. With offset 10000, a cue from 8000
            // to 73500 becomes 0 to 63500, written as "00:00:00.000 --> 00:01:03.500".
            start= subInfo.getStartTimeMillis() - offsetMillis;
            if(start < 0) start = 0;
            end = subInfo.getEndTimeMillis() - offsetMillis;

            // 63500 splits into 500 ms, 3 s, 1 min and 0 h. Hours are not wrapped, so they can run
            // past two digits.
            long startMilliseconds = start % 1000;
            long startSeconds = (start / 1000) % 60;
            long startMinutes = (start / (1000 * 60)) % 60;
            long startHours = start / (1000 * 60 * 60);

            long endMilliseconds = end % 1000;
            long endSeconds = (end / 1000) % 60;
            long endMinutes = (end / (1000 * 60)) % 60;
            long endHours = end / (1000 * 60 * 60);

            builder.append(String.format("%s --> %s",
                    String.format("%02d:%02d:%02d.%03d", startHours, startMinutes, startSeconds, startMilliseconds),
                    String.format("%02d:%02d:%02d.%03d", endHours, endMinutes, endSeconds, endMilliseconds)));
        }

        builder.append("\n");
        builder.append(subInfo.getSubtitleString());
        // The empty line ends the cue text, which matches how parse finds where a cue's text
        // stops.
        builder.append("\n\n");
    }


}
