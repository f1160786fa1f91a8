/*
 * Immutable drill-rod position snapshot that MouldComponent builds for each fix, and that can pass
 * between Android components as a Parcelable. All fields are set once in the constructor.
 * writeToParcel and CREATOR must keep the same field order and types.
 */
package com.tj.cn.baseframework.bus.mould;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 钻杆位置：格网 x 北、y 东、H 高(m)，格网方位角 angle(度，车头方向)，
 * 倾角 X/Y(度)，垂直度(%)，定位天线的 GNSS 高 altGps(按高程系统，未减天线高)，GGA 解状态(4 为 RTK 固定)
 */
public class MouldTrack implements Parcelable {

    /**
     * angle is NaN when the fix had no heading.
     */
    private final double mouldX, mouldY, mouldH, angle, altGps;
    private final float degreeX, degreeY, verticality;
    private final int gpsQualitylnd1;

    public MouldTrack(double mouldX, double mouldY, double mouldH, double angle, float degreeX, float degreeY,
                      float verticality, double altGps, int gpsQualitylnd1) {
        this.mouldX = mouldX;
        this.mouldY = mouldY;
        this.mouldH = mouldH;
        this.angle = angle;
        this.degreeX = degreeX;
        this.degreeY = degreeY;
        this.verticality = verticality;
        this.altGps = altGps;
        this.gpsQualitylnd1 = gpsQualitylnd1;
    }

    public double getMouldX() {
        return mouldX;
    }

    public double getMouldY() {
        return mouldY;
    }

    public double getMouldH() {
        return mouldH;
    }

    public double getAngle() {
        return angle;
    }

    public float getDegreeX() {
        return degreeX;
    }

    public float getDegreeY() {
        return degreeY;
    }

    public float getVerticality() {
        return verticality;
    }

    public double getAltGps() {
        return altGps;
    }

    public int getGpsQualitylnd1() {
        return gpsQualitylnd1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: x, y, H, angle, degreeX, degreeY, verticality, altGps, quality.
        // createFromParcel reads in exactly this order, so a new field must be added on both sides
        // at the same position.
        dest.writeDouble(mouldX);
        dest.writeDouble(mouldY);
        dest.writeDouble(mouldH);
        dest.writeDouble(angle);
        dest.writeFloat(degreeX);
        dest.writeFloat(degreeY);
        dest.writeFloat(verticality);
        dest.writeDouble(altGps);
        dest.writeInt(gpsQualitylnd1);
    }

    public static final Creator<MouldTrack> CREATOR = new Creator<MouldTrack>() {
        @Override
        public MouldTrack createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads run in sequence and line up
            // with the constructor parameters.
            return new MouldTrack(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble(),
                    in.readFloat(), in.readFloat(), in.readFloat(), in.readDouble(), in.readInt());
        }

        @Override
        public MouldTrack[] newArray(int size) {
            return new MouldTrack[size];
        }
    };
}
