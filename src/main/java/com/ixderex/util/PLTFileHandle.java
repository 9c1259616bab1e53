package com.ixderex.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Second PLT engine of the cut screens. It reads plotter text into one list of pen points,
 * transforms the points in place and writes the packet for the machine in the same form as
 * RedPltFileToPoint: "DSZ:<n>;WOKE;IN;" + encoded "U<y>,<x>;"/"D<y>,<x>;" records + "@".
 * Units are plotter units, 40 per mm. A path group is a pen-up point and the pen-down points
 * after it.
 * The bounds are static, as the callers read them from the class: GetPointMinMax sets them, and
 * ReadFiletoPoint leaves them alone, so after a re-read they still hold the last computed values.
 */
public class PLTFileHandle {
    public static long iMinX = 0;
    public static long iMinY = 0;
    public static long MaxXLenght = 0;
    public static long MaxYLenght = 0;

    // PLTPoint.PD values; 2 is what NotchConfig and RectConfig use for drawn points.
    private static final byte PEN_UP = 1;
    private static final byte PEN_DOWN = 2;
    private final static double PI = 3.14159265;
    // A two-letter command and its parameters, or "@", which ends the data.
    private static final Pattern COMMAND = Pattern.compile("([A-Z]{2})([^A-Z;@]*)|@");
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private List<PLTPoint> pointList = new ArrayList<PLTPoint>();

    /**
     * Replaces the points with those of the given plotter text. Commands may be separated by
     * ';', new lines or spaces ("IN IN PU0,0; PD5,5; @;", "IN IN PU2,6000 PD3180,6000",
     * "SP1;\nPU-7702 2599;\nPD-7661 2648;"); coordinates by ',' or a space, several pairs per
     * command allowed. Only PU and PD are used, and "@" ends the data. As in
     * RedPltFileToPoint, the first PD after a PU is preceded by a pen-down at the PU point, and a
     * PD repeating the previous point is dropped.
     */
    public void ReadFiletoPoint(String plt) {
        pointList.clear();
        PLTPoint last = null;
        boolean afterUp = false;
        Matcher command = COMMAND.matcher(plt);
        while (command.find()) {
            if (command.group(1) == null) {
                break;
            }
            boolean isUp = command.group(1).equals("PU");
            if (!isUp && !command.group(1).equals("PD")) {
                continue;
            }
            Matcher number = NUMBER.matcher(command.group(2));
            while (number.find()) {
                long x = Math.round(Double.parseDouble(number.group()));
                if (!number.find()) {
                    break;
                }
                long y = Math.round(Double.parseDouble(number.group()));
                if (isUp) {
                    last = addPoint(pointList, PEN_UP, x, y);
                    afterUp = true;
                } else if (afterUp) {
                    if (x != last.X || y != last.Y) {
                        addPoint(pointList, PEN_DOWN, last.X, last.Y);
                    }
                    last = addPoint(pointList, PEN_DOWN, x, y);
                    afterUp = false;
                } else if (last == null || x != last.X || y != last.Y) {
                    last = addPoint(pointList, PEN_DOWN, x, y);
                }
            }
        }
    }

    /**
     * Sets iMinX, iMinY and the extents MaxXLenght, MaxYLenght over all points (all 0 when there
     * are none).
     */
    public void GetPointMinMax() {
        long minX = 0, minY = 0, maxX = 0, maxY = 0;
        for (int i = 0; i < pointList.size(); i++) {
            PLTPoint p = pointList.get(i);
            if (i == 0) {
                minX = maxX = p.X;
                minY = maxY = p.Y;
            } else {
                minX = Math.min(minX, p.X);
                maxX = Math.max(maxX, p.X);
                minY = Math.min(minY, p.Y);
                maxY = Math.max(maxY, p.Y);
            }
        }
        iMinX = minX;
        iMinY = minY;
        MaxXLenght = maxX - minX;
        MaxYLenght = maxY - minY;
    }

    /** Moves the points so that (originX, originY) becomes (0, 0). */
    public void OffsetOrigin(long originX, long originY) {
        move(-originX, -originY);
    }

    /**
     * As RedPltFileToPoint.DataMirror: (1,0) mirrors X, (0,1) mirrors Y inside the extents, so the
     * points should start at 0 (OffsetOrigin first).
     */
    public void DataMirror(int mirrorX, int mirrorY) {
        for (PLTPoint p : pointList) {
            if (mirrorX == 1) {
                p.X = MaxXLenght - p.X;
            }
            if (mirrorY == 1) {
                p.Y = MaxYLenght - p.Y;
            }
        }
    }

    /** Swaps x and y of every point. */
    public void ExChangeXY() {
        for (PLTPoint p : pointList) {
            long x = p.X;
            p.X = p.Y;
            p.Y = x;
        }
    }

    /**
     * Turns the points by the given degrees about (0, 0), as RedPltFileToPoint.PeepParmAngle
     * (knife alignment); turns under 0.01 degree are skipped and results are truncated.
     */
    public void Rotate(double angle) {
        if (angle > -0.01 && angle < 0.01) {
            return;
        }
        double radian = angle / 180 * PI;
        double sin = Math.sin(radian);
        double cos = Math.cos(radian);
        for (PLTPoint p : pointList) {
            double x = p.X * cos - p.Y * sin;
            double y = p.X * sin + p.Y * cos;
            p.X = (long) x;
            p.Y = (long) y;
        }
    }

    /** Fixed x offset of 120 units (3 mm), as RedPltFileToPoint.Offset3mm. */
    public void Offset3mm() {
        move(120, 0);
    }

    /**
     * Centres the shape on the film, as RedPltFileToPoint.OffsetCenter: X is centred in 4800
     * (else moved by 120), Y in 6680 for sizePosition 0 or 7080 otherwise, less 200.
     * typePreModel is not used.
     */
    public void OffsetCenter(long xLenght, long yLenght, int sizePosition, int typePreModel) {
        long xLimit = 4800;
        long yLimit = sizePosition == 0 ? 6680 : 7080;
        long gapX = xLenght < xLimit ? (xLimit - xLenght) / 2 : 120;
        long gapY = yLenght < yLimit ? (yLimit - yLenght) / 2 - 200 : 0;
        move(gapX, gapY);
    }

    /**
     * Offset for "-DA" models: y minus 80 units (2 mm), as RedPltFileToPoint.OffsetDA. The
     * extent argument is not needed for that and is not used.
     */
    public void OffsetDA(long maxXLenght) {
        move(0, -80);
    }

    /**
     * Reorders the path groups for cutting in parts: groups with the smaller bounding box first,
     * so inner parts (holes) are cut before the outline around them; equal sizes keep their
     * order.
     */
    public void Sort() {
        List<List<PLTPoint>> groups = getGroups(pointList);
        Collections.sort(groups, new Comparator<List<PLTPoint>>() {
            @Override
            public int compare(List<PLTPoint> a, List<PLTPoint> b) {
                return Long.compare(boxArea(a), boxArea(b));
            }
        });
        pointList.clear();
        for (List<PLTPoint> group : groups) {
            pointList.addAll(group);
        }
    }

    /** The points as plain plotter text ("IN;PUx,y;PDx,y;...@"), read back by ReadFiletoPoint. */
    public String OutputMiddlePLTData() {
        StringBuilder sb = new StringBuilder("IN;");
        for (PLTPoint p : pointList) {
            sb.append(p.PD == PEN_UP ? "PU" : "PD").append(p.X).append(",").append(p.Y).append(";");
        }
        sb.append("@");
        return sb.toString();
    }

    /**
     * The machine text. bodyOnly false: the whole packet "DSZ:<n>;WOKE;IN;...@", n being the
     * length after the header, as RedPltFileToPoint.OutputNowPLTData. bodyOnly true: only the
     * encoded records, ending with the final lift "U<MaxYLenght>,0;", for callers that build
     * the packet themselves.
     */
    public String OutputNowPLTData(boolean bodyOnly) {
        return output(pointList, bodyOnly);
    }

    /**
     * The packet of OutputNowPLTData(false) with corners opened and closed paths closed, on a
     * copy of the points. angle (units): at each corner of a cut that turns by more than 45
     * degrees, the knife runs on that far past the corner and back (the start and end of a path
     * are not corners). vertical (units): a closed path (ending at its start) is cut that far
     * again along its start, so it overlaps.
     */
    public String ProcAngleClosed(int angle, int vertical) {
        List<PLTPoint> result = new ArrayList<PLTPoint>();
        for (List<PLTPoint> group : getGroups(pointList)) {
            List<PLTPoint> cut = new ArrayList<PLTPoint>();
            for (PLTPoint p : group) {
                if (p.PD == PEN_UP) {
                    result.add(p);
                } else {
                    cut.add(p);
                }
            }
            for (int i = 0; i < cut.size(); i++) {
                PLTPoint p = cut.get(i);
                result.add(p);
                if (angle > 0 && i > 0 && i < cut.size() - 1) {
                    PLTPoint prev = cut.get(i - 1);
                    PLTPoint next = cut.get(i + 1);
                    double inX = p.X - prev.X, inY = p.Y - prev.Y;
                    double outX = next.X - p.X, outY = next.Y - p.Y;
                    double inLen = Math.hypot(inX, inY), outLen = Math.hypot(outX, outY);
                    if (inLen > 0 && outLen > 0 && (inX * outX + inY * outY) / (inLen * outLen) < Math.cos(PI / 4)) {
                        addPoint(result, PEN_DOWN, p.X + Math.round(inX / inLen * angle),
                                p.Y + Math.round(inY / inLen * angle));
                        addPoint(result, PEN_DOWN, p.X, p.Y);
                    }
                }
            }
            int n = cut.size();
            if (vertical > 0 && n > 2 && cut.get(0).X == cut.get(n - 1).X && cut.get(0).Y == cut.get(n - 1).Y) {
                double remain = vertical;
                for (int j = 1; j < n && remain > 0; j++) {
                    PLTPoint a = cut.get(j - 1);
                    PLTPoint b = cut.get(j);
                    double len = Math.hypot(b.X - a.X, b.Y - a.Y);
                    if (len >= remain) {
                        addPoint(result, PEN_DOWN, a.X + Math.round((b.X - a.X) * remain / len),
                                a.Y + Math.round((b.Y - a.Y) * remain / len));
                    } else {
                        addPoint(result, PEN_DOWN, b.X, b.Y);
                    }
                    remain -= len;
                }
            }
        }
        return output(result, false);
    }

    /**
     * Puts the small hole mark (already at the origin) in the w by l frame: at the far end of the
     * w side (x), centred across l (y). The callers swap the axes before this and again after
     * reading the placed hole back, so w ends up along y of the cut, as in
     * CustomOffset4RoundedRectangleCenter. The hole members serve only the film screens' auto
     * rounded-rectangle path.
     */
    public void OffsetSmallRoundedRectangle(int w, int l) {
        move(w - MaxXLenght, (l - MaxYLenght) / 2);
    }

    /**
     * Puts the big hole mark (already at the origin) in the w by l frame: at the near end of the
     * w side (x = 0), centred across l (y).
     */
    public void OffsetBigRoundedRectangle(int w, int l) {
        move(0, (l - MaxYLenght) / 2);
    }

    /** The placed hole path as plotter text, read back by ReadFiletoPoint. */
    public String GetPorePositionData() {
        return OutputMiddlePLTData();
    }

    /** The hole path at its absolute position, after the axes are swapped back, as plotter text. */
    public String OutputMiddleRoundedRectangleData() {
        return OutputMiddlePLTData();
    }

    /** The encoded hole records only (no header, no final lift, no "@"), to go before the cut. */
    public String OutputNowPorePositionData() {
        return records(pointList);
    }

    /**
     * Centres the product (axes already swapped, so its x extent is maxY and its y extent maxX)
     * in the frame between the holes: l across x, w along y. offX and offY are the shifts that
     * centre the product's own frame instead of its whole outline; they were measured before the
     * swap, so offX moves y and offY moves x.
     */
    public void CustomOffset4RoundedRectangleCenter(long maxX, long maxY, int w, int l, int offX, int offY) {
        move((l - maxY) / 2 + offY, (w - maxX) / 2 + offX);
    }

    private void move(long dx, long dy) {
        for (PLTPoint p : pointList) {
            p.X += dx;
            p.Y += dy;
        }
    }

    private String output(List<PLTPoint> points, boolean bodyOnly) {
        String body = records(points) + RedPltFileToPoint.DoDataEncode("U" + MaxYLenght + "," + 0 + ";");
        if (bodyOnly) {
            return body;
        }
        String data = "WOKE;IN;" + body + "@";
        return "DSZ:" + data.length() + ";" + data;
    }

    // Each point as "U<y>,<x>;" or "D<y>,<x>;" (y first), encoded by RedPltFileToPoint.DoDataEncode.
    private String records(List<PLTPoint> points) {
        StringBuilder sb = new StringBuilder();
        for (PLTPoint p : points) {
            sb.append(RedPltFileToPoint.DoDataEncode((p.PD == PEN_UP ? "U" : "D") + p.Y + "," + p.X + ";"));
        }
        return sb.toString();
    }

    // Splits the points into path groups; each pen-up point starts a new group.
    private static List<List<PLTPoint>> getGroups(List<PLTPoint> points) {
        List<List<PLTPoint>> groups = new ArrayList<List<PLTPoint>>();
        List<PLTPoint> group = null;
        for (PLTPoint p : points) {
            if (group == null || p.PD == PEN_UP) {
                group = new ArrayList<PLTPoint>();
                groups.add(group);
            }
            group.add(p);
        }
        return groups;
    }

    private static long boxArea(List<PLTPoint> group) {
        long minX = group.get(0).X, maxX = minX, minY = group.get(0).Y, maxY = minY;
        for (PLTPoint p : group) {
            minX = Math.min(minX, p.X);
            maxX = Math.max(maxX, p.X);
            minY = Math.min(minY, p.Y);
            maxY = Math.max(maxY, p.Y);
        }
        return (maxX - minX) * (maxY - minY);
    }

    private static PLTPoint addPoint(List<PLTPoint> points, byte pd, long x, long y) {
        PLTPoint p = new PLTPoint();
        p.PD = pd;
        p.X = x;
        p.Y = y;
        points.add(p);
        return p;
    }
}
