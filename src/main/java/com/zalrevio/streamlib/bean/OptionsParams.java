/*
 * Holds the playback options passed to the player (digital zoom support, whether PTZ is enabled, a
 * tips string and a showInterface flag) and carries them across Android Parcels. writeToParcel and
 * the Parcel constructor must use the same field order, and CREATOR lets the framework rebuild an
 * instance from a Parcel. In the player, showInterface is what makes the landscape yun tai button
 * visible.
 */
package com.zalrevio.streamlib.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OptionsParams implements Parcelable {

    private boolean supportZoom; //是否支持电子缩放
    private boolean enablePtz;   //是否启用云台
    private String unablePtzTips;//云台功能不可用时的tips
    private boolean showInterface;


    /**
     * Leaves all booleans false and the tips string null until the setters run.
     */
    public OptionsParams(){

    }

    public boolean isSupportZoom() {
        return supportZoom;
    }

    public void setSupportZoom(boolean supportZoom) {
        this.supportZoom = supportZoom;
    }

    public boolean isEnablePtz() {
        return enablePtz;
    }

    public void setEnablePtz(boolean enablePtz) {
        this.enablePtz = enablePtz;
    }

    public String getUnablePtzTips() {
        return unablePtzTips;
    }

    public void setUnablePtzTips(String unablePtzTips) {
        this.unablePtzTips = unablePtzTips;
    }

    public boolean isShowInterface() {
        return showInterface;
    }

    public void setShowInterface(boolean showInterface) {
        this.showInterface = showInterface;
    }

    // true is stored as 0, false as 1
    protected OptionsParams(Parcel in) {
        // Reads in exactly the order writeToParcel writes: supportZoom, enablePtz, tips,
        // showInterface. Reordering either side shifts every later field.
        supportZoom = in.readInt() == 0;
        enablePtz = in.readInt() == 0;
        unablePtzTips = in.readString();
        showInterface = in.readInt() == 0;
    }

    public static final Creator<OptionsParams> CREATOR = new Creator<OptionsParams>() {
        @Override
        public OptionsParams createFromParcel(Parcel in) {
            return new OptionsParams(in);
        }

        @Override
        public OptionsParams[] newArray(int size) {
            return new OptionsParams[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Uses the same inverted encoding the constructor expects, so a true flag writes 0.
        parcel.writeInt(!supportZoom?1: 0);
        parcel.writeInt(!enablePtz?1:0);
        parcel.writeString(unablePtzTips);
        parcel.writeInt(!showInterface?1:0);
    }
}
