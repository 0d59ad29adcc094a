/*
 * Carries one controller sample across a Binder boundary: three button states, a touch flag, the
 * trigger value and the touchpad coordinates. writeToParcel writes the seven fields in a fixed
 * order, and CREATOR.createFromParcel reads them back in that same order, so the two lists must
 * always change together.
 */
package com.huawei.hwvrexternaldevice.interactive.controller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Buttons (1 pressed, 0 released), touch state, trigger and touchpad position of a controller.
 */
public class ControllerData implements Parcelable {
    public static final Parcelable.Creator<ControllerData> CREATOR = new Parcelable.Creator<ControllerData>() {
        @Override
        public ControllerData[] newArray(int size) {
            return new ControllerData[size];
        }

        @Override
        public ControllerData createFromParcel(Parcel source) {
            // Reads four ints and then three floats, in exactly the order writeToParcel wrote
            // them. Swapping any two reads shifts the values, so trigger could end up in touchX.
            ControllerData data = new ControllerData();
            data.backBtn = source.readInt();
            data.homeBtn = source.readInt();
            data.confirmBtn = source.readInt();
            data.touch = source.readInt();
            data.trigger = source.readFloat();
            data.touchX = source.readFloat();
            data.touchY = source.readFloat();
            return data;
        }
    };
    public int backBtn = 0;
    public int homeBtn = 0;
    public int confirmBtn = 0;
    public int touch = 0;
    public float trigger = 0;
    public float touchX = 0;
    public float touchY = 0;

    @Override
    public int describeContents() {
        // Returning 0 marks that no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.backBtn);
        parcel.writeInt(this.homeBtn);
        parcel.writeInt(this.confirmBtn);
        parcel.writeInt(this.touch);
        parcel.writeFloat(this.trigger);
        parcel.writeFloat(this.touchX);
        parcel.writeFloat(this.touchY);
    }
}
