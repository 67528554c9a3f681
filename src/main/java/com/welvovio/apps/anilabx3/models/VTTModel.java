package com.welvovio.apps.anilabx3.models;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One cue of a WebVTT subtitle file: its start and end in milliseconds and as written, and its text.
 */
@Getter
@AllArgsConstructor
public class VTTModel {
    private long startTimeMillis;
    private long endTimeMillis;
    private String startTime;
    private String endTime;
    private StringBuilder subtitleString;
}
