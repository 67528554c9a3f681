// Stand-in for ChipCloud's configuration (fisk.chipcloud), which no registry serves: the select mode, typeface and
// unchecked colours that the app sets. Only the members the app calls.
package fisk.chipcloud;

import android.graphics.Typeface;

public class ChipCloudConfig {

    ChipCloud.SelectMode selectMode;
    Typeface typeface;
    int uncheckedTextColor;
    int uncheckedChipColor;

    public ChipCloudConfig selectMode(ChipCloud.SelectMode selectMode) {
        this.selectMode = selectMode;
        return this;
    }

    public ChipCloudConfig typeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public ChipCloudConfig uncheckedTextColor(int color) {
        this.uncheckedTextColor = color;
        return this;
    }

    public ChipCloudConfig uncheckedChipColor(int color) {
        this.uncheckedChipColor = color;
        return this;
    }
}
