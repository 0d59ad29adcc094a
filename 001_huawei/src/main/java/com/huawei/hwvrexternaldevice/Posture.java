/*
 * Parcelable pose sample. writeToParcel and CREATOR move the four arrays in the same fixed order,
 * which both ends must keep.
 */
package com.huawei.hwvrexternaldevice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pose of an external device: quaternion with w first (w, x, y, z), position, acceleration and
 * angular velocity.
 */
public class Posture implements Parcelable {
    public static final Parcelable.Creator<Posture> CREATOR = new Parcelable.Creator<Posture>() {
        @Override
        public Posture[] newArray(int size) {
            return new Posture[size];
        }

        @Override
        public Posture createFromParcel(Parcel source) {
            Posture posture = new Posture();
            // readFloatArray fills the existing array and throws if the written length differs, so
            // a sender must keep quat at 4 elements and the others at 3.
            source.readFloatArray(posture.quat);
            source.readFloatArray(posture.move);
            source.readFloatArray(posture.acc);
            source.readFloatArray(posture.gyro);
            return posture;
        }
    };
    public float[] quat = new float[4];
    public float[] move = new float[3];
    public float[] acc = new float[3];
    public float[] gyro = new float[3];

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // flags is ignored, so the same layout serves arguments and return values.
        parcel.writeFloatArray(this.quat);
        parcel.writeFloatArray(this.move);
        parcel.writeFloatArray(this.acc);
        parcel.writeFloatArray(this.gyro);
    }
}
