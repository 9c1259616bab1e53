package com.ixderex.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One pen group (SPn) of a plotter path with its points, plus the edit state of the group:
 * selected or not, and its zoom factors. The zoom factors start at 1.0f because the editor
 * multiplies both axes by them.
 */
public class SpClassPoint {
    private int type;
    private List<PltDataPoint> pointList = new ArrayList<PltDataPoint>();
    private boolean select = false;
    private float zoomNumX = 1.0f;
    private float zoomNumY = 1.0f;

    /** Pen number, 0..9. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<PltDataPoint> getPointList() {
        return pointList;
    }

    public void setPointList(List<PltDataPoint> pointList) {
        this.pointList = pointList;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public float getZoomNumX() {
        return zoomNumX;
    }

    public void setZoomNumX(float zoomNumX) {
        this.zoomNumX = zoomNumX;
    }

    public float getZoomNumY() {
        return zoomNumY;
    }

    public void setZoomNumY(float zoomNumY) {
        this.zoomNumY = zoomNumY;
    }
}
