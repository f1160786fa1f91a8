/*
 * Holds one pile point: design and Infact positions, heights, lengths, diameter, row and sequence
 * numbers, and site, area and zone identifiers. The same 26 fields travel three ways: into a
 * ContentValues row through getContentValues, out of a cursor row through fromDdCursor, and
 * through an Android Parcel, for example inside an Intent or Bundle, via writeToParcel and the
 * Parcel constructor. Column names equal the field names, so the two table methods work by name,
 * while the Parcel pair depends on both sides using one field order. clone returns a copy whose
 * edits do not reach the original.
 */
package com.tj.cn.baseframework.po;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 桩点（表 PilePointModel，主键 UUID）。字段名即列名，Gson 按列名读取。
 */
public class PilePointModel implements Parcelable, Cloneable {

    /**
     * Primary key of the table and the first value in the parcel; fromDdCursor reads it as text,
     * so a NULL column gives null.
     */
    private String UUID;
    private String PileName;
    /**
     * Design plane coordinates are double while the design elevation and length are float, which
     * keeps only about seven significant digits.
     */
    private double DesignX;
    private double DesignY;
    private float DesignH;
    private float DesignLength;
    /**
     * Stored and parcelled as a plain int; this class gives particular values no meaning, and the
     * same holds for IsFirst.
     */
    private int IsFinish;
    /**
     * The Infact trio mirrors the design trio in type: double X, double Y, float H.
     */
    private double InfactX;
    private double InfactY;
    private float InfactH;
    private int PileDiameter;
    private String Material;
    private int Row;
    private int Sequence;
    /**
     * Same column name as the primary key of PilingZoneModel; this class does not look up whether
     * such a zone row exists.
     */
    private String SiteIntervalId;
    private double MileValue;
    private float DpLength;
    private float CpLength;
    private int IsFirst;
    /**
     * Written, read and parcelled like UUID, but it is not the key column.
     */
    private String OldUUID;
    private float CooileTop;
    private float TopHeight;
    private String SiteId;
    private String AreaId;
    private String PilingZoneName;
    /**
     * Long column; the two setters accept it either as a number or as decimal text.
     */
    private long Rid;

    public PilePointModel() {
    }

    /**
     * Reads the parcel in exactly the order writeToParcel writes it; a Parcel carries no field
     * tags, so moving, adding or retyping one entry on only one side shifts every later value into
     * the wrong field.
     */
    protected PilePointModel(Parcel in) {
        UUID = in.readString();
        PileName = in.readString();
        DesignX = in.readDouble();
        DesignY = in.readDouble();
        DesignH = in.readFloat();
        DesignLength = in.readFloat();
        IsFinish = in.readInt();
        InfactX = in.readDouble();
        InfactY = in.readDouble();
        InfactH = in.readFloat();
        PileDiameter = in.readInt();
        Material = in.readString();
        Row = in.readInt();
        Sequence = in.readInt();
        SiteIntervalId = in.readString();
        MileValue = in.readDouble();
        DpLength = in.readFloat();
        CpLength = in.readFloat();
        IsFirst = in.readInt();
        OldUUID = in.readString();
        CooileTop = in.readFloat();
        TopHeight = in.readFloat();
        SiteId = in.readString();
        AreaId = in.readString();
        PilingZoneName = in.readString();
        Rid = in.readLong();
    }

    /**
     * Writes all 26 fields; Rid stays last here and in the Parcel constructor, and each
     * writeString, writeInt, writeFloat, writeDouble or writeLong must line up with the reader's
     * call of the same type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(UUID);
        dest.writeString(PileName);
        dest.writeDouble(DesignX);
        dest.writeDouble(DesignY);
        dest.writeFloat(DesignH);
        dest.writeFloat(DesignLength);
        dest.writeInt(IsFinish);
        dest.writeDouble(InfactX);
        dest.writeDouble(InfactY);
        dest.writeFloat(InfactH);
        dest.writeInt(PileDiameter);
        dest.writeString(Material);
        dest.writeInt(Row);
        dest.writeInt(Sequence);
        dest.writeString(SiteIntervalId);
        dest.writeDouble(MileValue);
        dest.writeFloat(DpLength);
        dest.writeFloat(CpLength);
        dest.writeInt(IsFirst);
        dest.writeString(OldUUID);
        dest.writeFloat(CooileTop);
        dest.writeFloat(TopHeight);
        dest.writeString(SiteId);
        dest.writeString(AreaId);
        dest.writeString(PilingZoneName);
        dest.writeLong(Rid);
    }

    /**
     * Zero tells Android the parcel holds no file descriptors, which fits because every field is a
     * primitive or a String.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Static field Android uses to rebuild instances from a Parcel; newArray only allocates the
     * array, leaving every slot null.
     */
    public static final Creator<PilePointModel> CREATOR = new Creator<PilePointModel>() {
        @Override
        public PilePointModel createFromParcel(Parcel in) {
            return new PilePointModel(in);
        }

        @Override
        public PilePointModel[] newArray(int size) {
            return new PilePointModel[size];
        }
    };

    /**
     * 浅拷贝：字段都是基本类型或 String
     */
    @Override
    public PilePointModel clone() {
        // super.clone copies every field one by one; the class implements Cloneable, so
        // CloneNotSupportedException cannot occur and the AssertionError only marks that
        // unreachable path.
        try {
            return (PilePointModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * 整行的值
     */
    public ContentValues getContentValues() {
        // Builds a fresh map on each call holding all 26 columns, UUID included, so every row
        // written from it names its key column; a null String goes in as SQL NULL.
        ContentValues values = new ContentValues();
        values.put("UUID", UUID);
        values.put("PileName", PileName);
        values.put("DesignX", DesignX);
        values.put("DesignY", DesignY);
        values.put("DesignH", DesignH);
        values.put("DesignLength", DesignLength);
        values.put("IsFinish", IsFinish);
        values.put("InfactX", InfactX);
        values.put("InfactY", InfactY);
        values.put("InfactH", InfactH);
        values.put("PileDiameter", PileDiameter);
        values.put("Material", Material);
        values.put("Row", Row);
        values.put("Sequence", Sequence);
        values.put("SiteIntervalId", SiteIntervalId);
        values.put("MileValue", MileValue);
        values.put("DpLength", DpLength);
        values.put("CpLength", CpLength);
        values.put("IsFirst", IsFirst);
        values.put("OldUUID", OldUUID);
        values.put("CooileTop", CooileTop);
        values.put("TopHeight", TopHeight);
        values.put("SiteId", SiteId);
        values.put("AreaId", AreaId);
        values.put("PilingZoneName", PilingZoneName);
        values.put("Rid", Rid);
        return values;
    }

    /**
     * 读游标当前行
     */
    public void fromDdCursor(Cursor c) {
        // Expects a cursor on a valid row that selects all 26 columns by these names;
        // getColumnIndexOrThrow raises IllegalArgumentException at the first absent one, after the
        // fields before it have already been overwritten.
        UUID = c.getString(c.getColumnIndexOrThrow("UUID"));
        PileName = c.getString(c.getColumnIndexOrThrow("PileName"));
        DesignX = c.getDouble(c.getColumnIndexOrThrow("DesignX"));
        DesignY = c.getDouble(c.getColumnIndexOrThrow("DesignY"));
        DesignH = c.getFloat(c.getColumnIndexOrThrow("DesignH"));
        DesignLength = c.getFloat(c.getColumnIndexOrThrow("DesignLength"));
        IsFinish = c.getInt(c.getColumnIndexOrThrow("IsFinish"));
        InfactX = c.getDouble(c.getColumnIndexOrThrow("InfactX"));
        InfactY = c.getDouble(c.getColumnIndexOrThrow("InfactY"));
        InfactH = c.getFloat(c.getColumnIndexOrThrow("InfactH"));
        PileDiameter = c.getInt(c.getColumnIndexOrThrow("PileDiameter"));
        Material = c.getString(c.getColumnIndexOrThrow("Material"));
        Row = c.getInt(c.getColumnIndexOrThrow("Row"));
        Sequence = c.getInt(c.getColumnIndexOrThrow("Sequence"));
        SiteIntervalId = c.getString(c.getColumnIndexOrThrow("SiteIntervalId"));
        MileValue = c.getDouble(c.getColumnIndexOrThrow("MileValue"));
        DpLength = c.getFloat(c.getColumnIndexOrThrow("DpLength"));
        CpLength = c.getFloat(c.getColumnIndexOrThrow("CpLength"));
        IsFirst = c.getInt(c.getColumnIndexOrThrow("IsFirst"));
        OldUUID = c.getString(c.getColumnIndexOrThrow("OldUUID"));
        CooileTop = c.getFloat(c.getColumnIndexOrThrow("CooileTop"));
        TopHeight = c.getFloat(c.getColumnIndexOrThrow("TopHeight"));
        SiteId = c.getString(c.getColumnIndexOrThrow("SiteId"));
        AreaId = c.getString(c.getColumnIndexOrThrow("AreaId"));
        PilingZoneName = c.getString(c.getColumnIndexOrThrow("PilingZoneName"));
        Rid = c.getLong(c.getColumnIndexOrThrow("Rid"));
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getPileName() {
        return PileName;
    }

    public void setPileName(String pileName) {
        PileName = pileName;
    }

    public double getDesignX() {
        return DesignX;
    }

    public void setDesignX(double designX) {
        DesignX = designX;
    }

    public double getDesignY() {
        return DesignY;
    }

    public void setDesignY(double designY) {
        DesignY = designY;
    }

    public float getDesignH() {
        return DesignH;
    }

    public void setDesignH(float designH) {
        DesignH = designH;
    }

    public float getDesignLength() {
        return DesignLength;
    }

    public void setDesignLength(float designLength) {
        DesignLength = designLength;
    }

    public int getIsFinish() {
        return IsFinish;
    }

    public void setIsFinish(int isFinish) {
        IsFinish = isFinish;
    }

    public double getInfactX() {
        return InfactX;
    }

    public void setInfactX(double infactX) {
        InfactX = infactX;
    }

    public double getInfactY() {
        return InfactY;
    }

    public void setInfactY(double infactY) {
        InfactY = infactY;
    }

    public float getInfactH() {
        return InfactH;
    }

    public void setInfactH(float infactH) {
        InfactH = infactH;
    }

    /**
     * 桩径，单位 mm
     */
    public int getPileDiameter() {
        return PileDiameter;
    }

    public void setPileDiameter(int pileDiameter) {
        PileDiameter = pileDiameter;
    }

    public void setMaterial(String material) {
        Material = material;
    }

    public int getRow() {
        return Row;
    }

    public void setRow(int row) {
        Row = row;
    }

    public int getSequence() {
        return Sequence;
    }

    public void setSequence(int sequence) {
        Sequence = sequence;
    }

    public String getSiteIntervalId() {
        return SiteIntervalId;
    }

    public void setSiteIntervalId(String siteIntervalId) {
        SiteIntervalId = siteIntervalId;
    }

    public double getMileValue() {
        return MileValue;
    }

    public void setMileValue(double mileValue) {
        MileValue = mileValue;
    }

    public float getDpLength() {
        return DpLength;
    }

    public void setDpLength(float dpLength) {
        DpLength = dpLength;
    }

    public float getCpLength() {
        return CpLength;
    }

    public void setCpLength(float cpLength) {
        CpLength = cpLength;
    }

    public int getIsFirst() {
        return IsFirst;
    }

    public void setIsFirst(int isFirst) {
        IsFirst = isFirst;
    }

    public String getOldUUID() {
        return OldUUID;
    }

    public void setOldUUID(String oldUUID) {
        OldUUID = oldUUID;
    }

    public float getCooileTop() {
        return CooileTop;
    }

    public void setCooileTop(float cooileTop) {
        CooileTop = cooileTop;
    }

    public float getTopHeight() {
        return TopHeight;
    }

    public void setTopHeight(float topHeight) {
        TopHeight = topHeight;
    }

    public String getSiteId() {
        return SiteId;
    }

    public void setSiteId(String siteId) {
        SiteId = siteId;
    }

    public String getAreaId() {
        return AreaId;
    }

    public void setAreaId(String areaId) {
        AreaId = areaId;
    }

    public String getPilingZoneName() {
        return PilingZoneName;
    }

    public void setPilingZoneName(String pilingZoneName) {
        PilingZoneName = pilingZoneName;
    }

    /**
     * Rid 是 INTEGER 列，文本形式的十进制数在这里转换
     */
    public void setRid(String rid) {
        // Long.parseLong accepts an optional sign and decimal digits only: "42" sets 42 and "-7"
        // sets -7, while null, "4.2" or text beyond the long range throws NumberFormatException
        // and leaves Rid unchanged.
        Rid = Long.parseLong(rid);
    }

    public void setRid(long rid) {
        Rid = rid;
    }
}
