// Stand-in for ChipCloud (fisk.chipcloud), which no registry serves: each chip is a plain rounded TextView added to
// the given layout, in the config's typeface and unchecked colours. Only the members the app calls; chips select
// nothing (SelectMode.none).
package fisk.chipcloud;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

public class ChipCloud {

    public enum SelectMode {
        none
    }

    private final Context context;
    private final ViewGroup layout;
    private final ChipCloudConfig config;

    public ChipCloud(Context context, ViewGroup layout, ChipCloudConfig config) {
        this.context = context;
        this.layout = layout;
        this.config = config;
    }

    public void addChip(String label) {
        TextView chip = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
        chip.setPadding(2 * padding, padding, 2 * padding, padding);
        chip.setText(label);
        chip.setTypeface(config.typeface);
        chip.setTextColor(config.uncheckedTextColor);
        GradientDrawable background = new GradientDrawable();
        background.setColor(config.uncheckedChipColor);
        background.setCornerRadius(3 * padding);
        chip.setBackground(background);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, padding, padding);
        layout.addView(chip, params);
    }
}
