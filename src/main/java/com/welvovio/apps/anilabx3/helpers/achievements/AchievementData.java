package com.welvovio.apps.anilabx3.helpers.achievements;

import android.graphics.drawable.Drawable;

import lombok.Getter;
import lombok.Setter;

/**
 * What an achievement popup shows, and in which colours.
 */
@Getter
@Setter
public class AchievementData {
    private String title;
    private String subtitle;
    private Drawable icon;
    private int textColor;
    private int iconBackgroundColor;
    private int backgroundColor;
}
