package com.ixderex.data;

/**
 * One pen point of a plotter path: 'U' (pen up) or 'D' (pen down) at (x, y), in plotter units
 * (40 per mm). Mutable, because the transforms change the points in place.
 */
public class PltDataPoint {
    private char PD;
    private int x;
    private int y;

    public char getPD() {
        return PD;
    }

    public void setPD(char PD) {
        this.PD = PD;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
