/*
 * Holds one display mode as a value (id, width, height and refresh rate), compared on all four
 * fields and written to an Android Parcel in a fixed order that the Parcel constructor reads back.
 * Display adds only a factory method that builds a Mode from the same four values.
 */
package com.welvovio.apps.anilabx3.activities.player.displaymode;

import android.os.Parcel;
import android.os.Parcelable;

public class Display
{

    public static class Mode
            implements Parcelable
    {

        /**
         * Two modes are equal only when all four fields match. Rates compare by raw bits, so NaN
         * equals NaN while 0.0f and -0.0f differ.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (Mode.class != obj.getClass())
                return false;
            Mode mode = (Mode) obj;
            if (modeId != mode.modeId)
                return false;
            if (height != mode.height)
                return false;
            if (width != mode.width)
                return false;
            if (Float.floatToIntBits(refreshRate) != Float.floatToIntBits(mode.refreshRate))
                return false;
            return true;
        }

        @Override
        public int hashCode()
        {
            // Folds the fields in the same order equals checks them. For example, modeId 1, height
            // 1080 and width 1920 give 31*(31*(31*32+1080)+1920) = 2050712, and the raw bits of
            // the rate are added to that.
            return 31 * (31 * (31 * (modeId + 31) + height) + width) + Float.floatToIntBits(refreshRate);
        }

        public int getHeight()
        {
            return height;
        }

        public float getRefreshRate()
        {
            return refreshRate;
        }

        public int getWidth()
        {
            return width;
        }

        public int getModeId()
        {
            return modeId;
        }

        @Override
        public String toString()
        {
            return "Mode [mModeId=" + modeId + ", mHeight=" + height + ", mWidth=" + width + ", mRefreshRate=" + refreshRate
                    + "]";
        }

        public Mode(int modeId, int width, int height, float refreshRate)
        {
            this.modeId = modeId;
            this.width = width;
            this.height = height;
            this.refreshRate = refreshRate;
        }


        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(modeId);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeFloat(refreshRate);
        }

        /**
         * Android finds this field by name to rebuild Modes from a Parcel.
         */
        public static final Parcelable.Creator<Mode> CREATOR = new Parcelable.Creator<Mode>()
        {
            @Override
            public Mode createFromParcel(Parcel in)
            {
                return new Mode(in);
            }

            @Override
            public Mode[] newArray(int size)
            {
                return new Mode[size];
            }
        };

        public Mode(Parcel in)
        {
            // Java evaluates arguments left to right, so the reads follow writeToParcel's order:
            // id, width, height, then rate.
            this(in.readInt(), in.readInt(), in.readInt(), in.readFloat());
        }

        public int modeId;
        public int width;
        public int height;
        public float refreshRate;
    }

    public Mode createMode(int modeId, int width, int height, float refresh_rate)
    {
        return new Mode(modeId, width, height, refresh_rate);
    }

}
