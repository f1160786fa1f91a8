/*
 * Plain holder for a named point pair, with source and destination X, Y and Z kept as doubles; it
 * has no table or parcel mapping, so callers fill it through the setters.
 */
package com.tj.cn.baseframework.po;

/**
 * 坐标转换的一对点：源坐标和目标坐标
 */
public class CoordPointModel {

    private String Name;
    /**
     * Every coordinate defaults to 0.0, so an unset source or destination component cannot be told
     * apart from a real zero.
     */
    private double SrcX;
    private double SrcY;
    private double SrcZ;
    private double DstX;
    private double DstY;
    private double DstZ;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public double getSrcX() {
        return SrcX;
    }

    public void setSrcX(double srcX) {
        SrcX = srcX;
    }

    public double getSrcY() {
        return SrcY;
    }

    public void setSrcY(double srcY) {
        SrcY = srcY;
    }

    public double getSrcZ() {
        return SrcZ;
    }

    public void setSrcZ(double srcZ) {
        SrcZ = srcZ;
    }

    public double getDstX() {
        return DstX;
    }

    public void setDstX(double dstX) {
        DstX = dstX;
    }

    public double getDstY() {
        return DstY;
    }

    public void setDstY(double dstY) {
        DstY = dstY;
    }

    public double getDstZ() {
        return DstZ;
    }

    public void setDstZ(double dstZ) {
        DstZ = dstZ;
    }
}
