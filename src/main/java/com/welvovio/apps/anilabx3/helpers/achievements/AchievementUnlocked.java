/*
 * Each show call builds a fresh toast whose custom view is a single TextView. Its background is
 * the coloured, rounded or square panel, with the icon layered over an oval of its own colour at
 * the start, and the title line above the subtitle. The setters only store flags and return the
 * same object so they can be chained, and the next show reads them all. Every size is given in dp
 * and turned into pixels with the screen density.
 */
package com.welvovio.apps.anilabx3.helpers.achievements;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A popup that tells of an unlocked achievement: the icon on its own background, the title and the subtitle, shown
 * for a while over whatever screen is open (it needs only the app's context).
 */
public class AchievementUnlocked {

    private final Context context;
    private boolean rounded;
    private boolean large;
    private boolean topAligned;
    private boolean dismissible;

    public AchievementUnlocked(Context context) {
        this.context = context;
    }

    public AchievementUnlocked setRounded(boolean rounded) {
        this.rounded = rounded;
        return this;
    }

    public AchievementUnlocked setLarge(boolean large) {
        this.large = large;
        return this;
    }

    public AchievementUnlocked setTopAligned(boolean topAligned) {
        this.topAligned = topAligned;
        return this;
    }

    /** A dismissible popup goes at a tap. */
    public AchievementUnlocked setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
        return this;
    }

    public void show(AchievementData data) {
        // With large set, every size grows: padding 16 instead of 8 dp, corner radius 40 instead
        // of 28, icon 56 instead of 40, text 18 instead of 14 sp.
        int padding = dp(large ? 16 : 8);
        GradientDrawable background = new GradientDrawable();
        background.setColor(data.getBackgroundColor());
        background.setCornerRadius(rounded ? dp(large ? 40 : 28) : 0);
        GradientDrawable iconBackground = new GradientDrawable();
        iconBackground.setShape(GradientDrawable.OVAL);
        iconBackground.setColor(data.getIconBackgroundColor());
        // The oval is the lower layer, so the icon is drawn on top of its coloured disc.
        Drawable icon = new LayerDrawable(new Drawable[]{iconBackground, data.getIcon()});
        // setCompoundDrawables uses the bounds already on the drawable, so without these bounds
        // the icon would have no size to draw at.
        icon.setBounds(0, 0, dp(large ? 56 : 40), dp(large ? 56 : 40));

        TextView view = new TextView(context);
        view.setText(data.getTitle() + "\n" + data.getSubtitle());
        view.setTextColor(data.getTextColor());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, large ? 18 : 14);
        view.setBackground(background);
        // The end padding is doubled, so with a small popup it is 16 dp against 8 on the other
        // sides.
        view.setPadding(padding, padding, padding * 2, padding);
        view.setCompoundDrawables(icon, null, null, null);
        view.setCompoundDrawablePadding(padding);
        view.setGravity(Gravity.CENTER_VERTICAL);

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        // The popup sits centred horizontally, 48 dp in from the top or bottom edge.
        toast.setGravity((topAligned ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL, 0, dp(48));
        // The tap is caught by the toast's own view, and cancel hides the toast before its long
        // duration ends.
        if (dismissible) view.setOnClickListener(v -> toast.cancel());
        toast.show();
    }

    private int dp(int value) {
        // Rounds dp times density to whole pixels; at density 2.75, 16 dp gives 44 px and 8 dp
        // gives 22 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
