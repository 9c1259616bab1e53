/*
 * Mutable holder for one point: long X and Y, plus nullable Byte fields PD and SP that stay null
 * until set, with accessors and a toString printing all four. setX takes an int that is widened to
 * long, and SP is reachable outside the package only through its accessors.
 */
package com.ixderex.util;

public class PLTPoint {
    public long X;
    public long Y;
    public Byte PD;
    Byte SP;

    public long getX() {
        return X;
    }

    public void setX(int x) {
        X = x;
    }

    public long getY() {
        return Y;
    }

    public void setY(long y) {
        Y = y;
    }

    public Byte getPD() {
        return PD;
    }

    public void setPD(Byte PD) {
        this.PD = PD;
    }

    public Byte getSP() {
        return SP;
    }

    public void setSP(Byte SP) {
        this.SP = SP;
    }

    @Override
    public String toString() {
        return "PLTPoint{" +
                "X=" + X +
                ", Y=" + Y +
                ", PD=" + PD +
                ", SP=" + SP +
                '}';
    }
}
