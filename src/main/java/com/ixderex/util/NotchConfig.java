/*
 * Builds an HP-GL style plot string (IN, PU and PD commands) outlining a rounded rectangle with a
 * notch cut into the middle of its top edge. The constructor turns the sheet and notch sizes into
 * plot units by multiplying by 40. nlist then emits eight quarter arcs in drawing order: four
 * outer corners with m_ArcRadius, the notch's two top fillets with t_ArcRadius and its two bottom
 * corners with d_ArcRadius. The straight edges are the PD moves between one arc's last point and
 * the next arc's first. Each arc block also builds an Android Path on a fixed preview square, and
 * the PLT loop after it continues from the angle that Path loop leaves behind.
 */
package com.ixderex.util;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

// 按圆角半径和刘海尺寸生成PLT绘图数据
public class NotchConfig {

    // 外圆圆弧

    // 外圆圆弧起点
    double m_ArcStartAngle;
    // 外圆圆弧终点
    double m_ArcEndAngle;
    // 外圆圆弧半径
    double m_ArcRadius = 5;
    // 外圆圆弧片段数量（即圆弧的线段连接个数）
    double m_SegmentNumble = 150;

    // 内测圆外圆弧起点
    double d_ArcStartAngle;
    // 内测圆外圆弧终点
    double d_ArcEndAngle;
    // 内测圆外圆弧半径
    double d_ArcRadius = 3;
    // 内测圆外圆弧片段数量（即圆弧的线段连接个数）
    double d_SegmentNumble = 150;

    // 内下圆圆弧
    double t_ArcStartAngle;
    // 内下圆圆弧终点
    double t_ArcEndAngle;
    // 内下圆圆弧半径
    double t_ArcRadius = 3;
    // 内下圆圆弧片段数量（即圆弧的线段连接个数）
    double t_SegmentNumble = 150;

    // 圆弧与两点间弦线之间的误差值
    double m_ErrorValue;

    // 2倍圆周率
    double PI2 = 3.14159 * 2;

    // 圆弧外接矩形的宽度和高度
    int dwStaticWidth, dwStaticHeight;
    // 屏幕宽度和高度
    int screenWidth;
    /**
     * Read only by nlist to place the preview squares; neither screen field changes the returned
     * PLT string.
     */
    int screenHeight;
    // 绘制缩放比例
    double dbScalePltDraw;

    /**
     * Shorter side of the current preview square, which is 100 in every block because each RectF
     * is 100 by 100.
     */
    double d_temp;

    float topWidth = 200;//左上圆得基点,左上圆左边距离
    float topHeight = 200;//左上圆得基点，左上圆上面距离

    /**
     * Sheet width in plot units. The constructor replaces this default with width * 40, and the
     * right-hand corners are shifted by xExtent - 2r*40 so that their outer edge lands on x =
     * xExtent.
     */
    double xExtent = 2000;
    /**
     * Sheet height in plot units, set by the constructor to hight * 40; the bottom corners are
     * shifted by yExtent - 2r*40 so that their outer edge lands on y = yExtent.
     */
    double yExtent = 4000;
    /**
     * Notch width in plot units. The notch is centred, so its walls sit at x = (xExtent - n_width)
     * / 2 and x = (xExtent + n_width) / 2.
     */
    double n_width = 240;
    /**
     * Y of the top of the 2*d box holding the notch's bottom arcs, not the full depth. For
     * example, depth 12 with d radius 3 stores (12 - 6) * 40 = 240, and the bottom arcs then reach
     * 240 + 2*3*40 = 480 = 12 * 40.
     */
    double n_hight = 240;

    /**
     * Right and bottom edges of the preview area, set from the screen size at the start of nlist
     * and used only for Path rectangles.
     */
    float downWidth;
    float downHeight;

    /**
     * Accumulates the result. nlist assigns it fresh before appending, so repeated calls return
     * the same string instead of growing it.
     */
    String plt = "";

    /**
     * Sizes are multiplied by 40 into plot units, while the three radii stay in input units and
     * are scaled where they are used. The notch depth has two d radii removed before scaling so
     * that the bottom arcs end exactly at depth * 40.
     */
    public NotchConfig(double m_ArcRadius,double d_ArcRadius,double t_ArcRadius,double width,double hight,double n_width,double n_hight){

        this.m_ArcRadius = m_ArcRadius;
        this.d_ArcRadius = d_ArcRadius;
        this.t_ArcRadius = t_ArcRadius;

        this.xExtent = width * 40;
        this.yExtent = hight * 40;
        this.n_width = n_width * 40;
        this.n_hight = (n_hight - d_ArcRadius*2) * 40;
    }
    /**
     * Traces the outline in one pass. It starts at a point just above the sheet and goes through
     * the top-left, bottom-left, bottom-right and top-right corners. It then follows the top edge
     * into the notch's right fillet, down the right wall, around the bottom, up the left wall and
     * out through the left fillet, and finally moves to the origin. Each block sets the angle
     * fields, derives the step, builds the preview Path and only then builds the PLT points,
     * because those points depend on the Path loop having advanced curangle.
     */
    public String nlist(){

        downWidth = (float)(screenWidth*0.7);
        downHeight = (float)(screenWidth*0.7);

        // The preview's right and bottom edges sit 200 and 400 pixels in from the screen size.
        // Only the Path geometry uses them.
        downWidth = screenWidth-200;
        downHeight = screenHeight-400;

        m_ArcStartAngle = 180;
        m_ArcEndAngle = 270;


        m_ErrorValue = 0;

        // Every preview square is 100 by 100, so dbScalePltDraw becomes 100 / (2r). With radius 5
        // that is 10, giving a Path radius of 50, which is half the square, so the arc touches its
        // sides.
        RectF topLeftRect = new RectF((float)topWidth, (float)topHeight, (float)(topWidth + 100), (float)(topHeight + 100));
        dwStaticWidth = (int)abs(topLeftRect.right - topLeftRect.left);
        dwStaticHeight = (int)abs(topLeftRect.bottom - topLeftRect.top);
        d_temp = dwStaticWidth < dwStaticHeight ? dwStaticWidth : dwStaticHeight;
        dbScalePltDraw = d_temp / (m_ArcRadius * 2);

        // Each quarter arc spans 90 degrees, so 150 segments give a step of 0.6 degrees. The
        // expression PI2 * deg / 360 below turns degrees into radians.
        double arc_inc = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble; //角度增量
        //算出圆弧上各顶点坐标，同样使用递推法
        //求出圆弧线段片段，连接点之间的角度
        //起始弧度
        double PointAngle = PI2 * m_ArcStartAngle / 360, curangle;
        //两个点之间的角度（即微小角度）
        double t_temp = arc_inc;
        //递推出新点的角度，为当前角度加上微小角度
        curangle = PointAngle + (PI2 * t_temp / 360);
        // Height of one chord below its arc, r(1 - cos(step/2)); for radius 5 and a 0.6 degree
        // step this is about 0.00007.
        m_ErrorValue = m_ArcRadius * (1 - cos(PI2 * t_temp / 360 / 2));
        Path polygonPath = new Path();

        // 给路径设定初始坐标点
        polygonPath.moveTo((float)((topLeftRect.right + topLeftRect.left) / 2 + (m_ArcRadius * dbScalePltDraw) * cos(PointAngle)),
                (float)((topLeftRect.bottom + topLeftRect.top) / 2 + (m_ArcRadius * dbScalePltDraw) * sin(PointAngle)));

        // Besides drawing the preview, this loop advances curangle by 150 steps, here to 270.6
        // degrees. The PLT loop below starts from that value without resetting it, so its points
        // lie on 270.6..360.6 degrees; changing this loop's count or step moves the plotted arc.
        for (int i = 0; i < m_SegmentNumble; i++)
        {
            polygonPath.lineTo((float)((topLeftRect.right + topLeftRect.left) / 2 + (m_ArcRadius * dbScalePltDraw) * cos(curangle)),
                    (float)((topLeftRect.bottom + topLeftRect.top) / 2 + (m_ArcRadius * dbScalePltDraw) * sin(curangle)));
            curangle += PI2 * t_temp / 360;
        }

        List<String> stringPoint = new ArrayList<String>();

        double center = m_ArcRadius;
        String pltPointStartX = "";
        String pltPointStartY = "";
        // Computes 151 points. Using X = (r - r cos)*40 and Y = (r + r sin)*40 over 270.6..360.6
        // degrees, the top-left corner runs from about (200, 0) to (0, 200) for radius 5, inside
        // the 0..400 box.
        for (int i = 0; i < m_SegmentNumble + 1; i++)
        {
            PLTPoint tempPoint = new PLTPoint();
            tempPoint.PD = 2;
            tempPoint.X = (long)((-cos(curangle) * m_ArcRadius + center) * 40);
            tempPoint.Y = (long)((sin(curangle) * m_ArcRadius + center) * 40);

            // Only the first point sets the pen-up start position, taken as (r + r cos)*40 + 100
            // and the rounded (r + r sin)*40 - 40. For radius 5 this is about (302, -40), just
            // above the sheet and right of the arc's start.
            if (i == 0){
                pltPointStartX = String.valueOf((long)((cos(curangle) * m_ArcRadius + center) * 40) - 100);
                String Y = String.valueOf((long)((sin(curangle) * m_ArcRadius + center) * 40));

                pltPointStartX = String.valueOf((long)((cos(curangle) * m_ArcRadius + center) * 40) + 100);
                pltPointStartY = String.valueOf((long)((sin(curangle) * m_ArcRadius + center) * 40) - 40);

            }
            curangle += PI2 * t_temp / 360;
            stringPoint.add(i, tempPoint.X + "," + tempPoint.Y);
        }

        // IN initializes twice, PU moves to the start with the pen up, and the PD at that same
        // point lowers the pen before the arc points follow.
        String pltHead = "IN IN PU" + pltPointStartX +","+pltPointStartY+"; " +"PD" + pltPointStartX +","+pltPointStartY+ "; ";
        String stringTemp = "";

        for (int i = 0; i < stringPoint.size(); i++){
            if (i == 0)
                stringTemp = "PD" + stringPoint.get(0).toString() + "; ";
            else
                stringTemp += "PD" + stringPoint.get(i).toString() + "; ";
        }
        plt = pltHead + stringTemp;
















        // Bottom-left outer corner, using m_ArcRadius again; its preview square sits at the left
        // end of the preview area's bottom.
        RectF bottomLeftRect = new RectF((float)topWidth, (float)downHeight-100, (float)topWidth+100, (float)downHeight);
        m_ArcStartAngle = 90;
        m_ArcEndAngle = 180;
        m_ErrorValue = 0;
        dwStaticWidth = (int)abs(bottomLeftRect.right - bottomLeftRect.left);
        dwStaticHeight = (int)abs(bottomLeftRect.bottom - bottomLeftRect.top);
        d_temp = dwStaticWidth < dwStaticHeight ? dwStaticWidth : dwStaticHeight;
        dbScalePltDraw = d_temp / (m_ArcRadius * 2);

        arc_inc = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble; //角度增量
        PointAngle = PI2 * m_ArcStartAngle / 360; //起始弧度
        t_temp = arc_inc; //两个点之间的角度（即微小角度）
        curangle = PointAngle + (PI2 * t_temp / 360);   //递推出新点的角度，为当前角度加上微小角度
        m_ErrorValue = m_ArcRadius * (1 - cos(PI2 * t_temp / 360 / 2));
        polygonPath = new Path();
        polygonPath.moveTo((float)((bottomLeftRect.right + bottomLeftRect.left) / 2 + (m_ArcRadius * dbScalePltDraw) * cos(PointAngle)),
                (float)((bottomLeftRect.bottom + bottomLeftRect.top) / 2 + (m_ArcRadius * dbScalePltDraw) * sin(PointAngle)));
        // As in the first block, this loop leaves curangle at 180.6 degrees, which is where the
        // PLT loop below starts.
        for (int i = 0; i < m_SegmentNumble; i++)
        {
            polygonPath.lineTo((float)((bottomLeftRect.right + bottomLeftRect.left) / 2 + (m_ArcRadius * dbScalePltDraw) * cos(curangle)),
                    (float)((bottomLeftRect.bottom + bottomLeftRect.top) / 2 + (m_ArcRadius * dbScalePltDraw) * sin(curangle)));
            curangle += PI2 * t_temp / 360;
        }
        stringPoint = new ArrayList<String>();
        stringTemp = "";
        center = m_ArcRadius;
        // Over 180.6..270.6 degrees with X = (r + r cos)*40, radius 5 and yExtent 4000, this
        // corner runs from about (0, 3800) to (200, 4000). The PD from (0, 200) to its first point
        // draws the left edge.
        for (long i = 0; i < m_SegmentNumble + 1; i++)
        {
            PLTPoint tempPoint = new PLTPoint();
            tempPoint.PD = 2;
            tempPoint.X = (long)((center + cos(curangle) * m_ArcRadius) * 40);
            // Shifting by yExtent minus the 2r box puts this corner at the bottom of the sheet.
            // With yExtent 4000 and radius 5, the box spans Y 3600..4000.
            tempPoint.Y = (long)((center + -sin(curangle) * m_ArcRadius) * 40 + (yExtent - 2 * m_ArcRadius * 40));
            curangle += PI2 * t_temp / 360;
            stringPoint.add((int)i, tempPoint.X + "," + tempPoint.Y);
        }
        for (long i = 0; i < stringPoint.size(); i++)
        {
            stringTemp += "PD" + stringPoint.get((int)i).toString() + "; ";
        }

        plt += stringTemp;



        // Bottom-right outer corner; after its Path loop, curangle starts the PLT loop at 90.6
        // degrees.
        RectF bottomRightRect = new RectF((float)downWidth - 100, (float)downHeight - 100, (float)downWidth, (float)downHeight);
        m_ArcStartAngle = 0;
        m_ArcEndAngle = 90;
        m_ErrorValue = 0;
        dwStaticWidth = (int)abs(bottomRightRect.right - bottomRightRect.left);
        dwStaticHeight = (int)abs(bottomRightRect.bottom - bottomRightRect.top);
        d_temp = dwStaticWidth < dwStaticHeight ? dwStaticWidth : dwStaticHeight;
        dbScalePltDraw = d_temp / (m_ArcRadius * 2);

        arc_inc = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble; //角度增量
        //算出圆弧上各顶点坐标，同样使用递推法
        //求出圆弧线段片段，连接点之间的角度
        PointAngle = PI2 * m_ArcStartAngle / 360; //起始弧度
        t_temp = arc_inc; //两个点之间的角度（即微小角度）
        curangle = PointAngle + (PI2 * t_temp / 360);   //递推出新点的角度，为当前角度加上微小角度
        m_ErrorValue = m_ArcRadius * (1 - cos(PI2 * t_temp / 360 / 2));
        polygonPath = new Path();
        polygonPath.moveTo((float)((bottomRightRect.right + bottomRightRect.left) / 2 + (m_ArcRadius * dbScalePltDraw) * cos(PointAngle)),
                (float)((bottomRightRect.bottom + bottomRightRect.top) / 2 + (m_ArcRadius * dbScalePltDraw) * sin(PointAngle)));
        for (int i = 0; i < m_SegmentNumble; i++)
        {
            polygonPath.lineTo((float)((bottomRightRect.right + bottomRightRect.left) / 2 + (m_ArcRadius * dbScalePltDraw) * cos(curangle)),
                    (float)((bottomRightRect.bottom + bottomRightRect.top) / 2 + (m_ArcRadius * dbScalePltDraw) * sin(curangle)));
            curangle += PI2 * t_temp / 360;
        }
        stringPoint = new ArrayList<String>();
        stringTemp = "";
        center = m_ArcRadius;
        // Over 90.6..180.6 degrees with the sizes above, this corner runs from about (1800, 4000)
        // to (2000, 3800), after the bottom edge drawn from (200, 4000).
        for (long i = 0; i < m_SegmentNumble + 1; i++)
        {
            PLTPoint tempPoint = new PLTPoint();
            tempPoint.PD = 2;
            // Shifting by xExtent minus the 2r box moves this corner to the right edge. With
            // xExtent 2000 and radius 5, X spans 1600..2000.
            tempPoint.X = (long)((-cos(curangle) * m_ArcRadius + center) * 40 + (xExtent - 2 * m_ArcRadius * 40));
            tempPoint.Y = (long)((sin(curangle) * m_ArcRadius + center) * 40 + (yExtent - 2 * m_ArcRadius * 40));
            curangle += PI2 * t_temp / 360;
            stringPoint.add((int)i, tempPoint.X + "," + tempPoint.Y);
        }
        for (long i = 0; i < stringPoint.size(); i++)
        {
            stringTemp += "PD" + stringPoint.get((int)i).toString() + "; ";
        }
        plt += stringTemp;




        // Top-right outer corner. Its Path loop ends at 360.6 degrees, which cos and sin treat the
        // same as 0.6 degrees.
        RectF topRightRect = new RectF((float)downWidth - 100, (float)topHeight, (float)downWidth, (float)topHeight+100);
        m_ArcStartAngle = 270;
        m_ArcEndAngle = 360;
        m_ErrorValue = 0;
        dwStaticWidth = (int)abs(topRightRect.right - topRightRect.left);
        dwStaticHeight = (int)abs(topRightRect.bottom - topRightRect.top);
        d_temp = dwStaticWidth < dwStaticHeight ? dwStaticWidth : dwStaticHeight;
        dbScalePltDraw = d_temp / (m_ArcRadius * 2);

        arc_inc = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble; //角度增量
        PointAngle = PI2 * m_ArcStartAngle / 360; //起始弧度
        t_temp = arc_inc; //两个点之间的角度（即微小角度）
        curangle = PointAngle + (PI2 * t_temp / 360);   //递推出新点的角度，为当前角度加上微小角度
        m_ErrorValue = m_ArcRadius * (1 - cos(PI2 * t_temp / 360 / 2));
        polygonPath = new Path();
        polygonPath.moveTo((float)((topRightRect.right + topRightRect.left) / 2 + (m_ArcRadius * dbScalePltDraw) * cos(PointAngle)),
                (float)((topRightRect.bottom + topRightRect.top) / 2 + (m_ArcRadius * dbScalePltDraw) * sin(PointAngle)));
        for (int i = 0; i < m_SegmentNumble; i++)
        {
            polygonPath.lineTo((float)((topRightRect.right + topRightRect.left) / 2 + (m_ArcRadius * dbScalePltDraw) * cos(curangle)),
                    (float)((topRightRect.bottom + topRightRect.top) / 2 + (m_ArcRadius * dbScalePltDraw) * sin(curangle)));
            curangle += PI2 * t_temp / 360;
        }
        stringPoint = new ArrayList<String>();
        stringTemp = "";
        center = m_ArcRadius;
        // Over 0.6..90.6 degrees this corner traces about (2000, 200) to (1800, 0), after the
        // right edge drawn up from (2000, 3800).
        for (long i = 0; i < m_SegmentNumble + 1; i++)
        {
            PLTPoint tempPoint = new PLTPoint();
            tempPoint.PD = 2;
            tempPoint.X = (long)((center + cos(curangle) * m_ArcRadius) * 40 + (xExtent - 2 * m_ArcRadius * 40));
            tempPoint.Y = (long)((center + -sin(curangle) * m_ArcRadius) * 40);
            stringPoint.add((int)i, tempPoint.X + "," + tempPoint.Y);
            curangle += PI2 * t_temp / 360;
        }
        for (long i = 0; i < stringPoint.size(); i++)
        {
            stringTemp += "PD" + stringPoint.get((int)i).toString() + "; ";
        }
        plt += stringTemp;








        // Start of the notch's right top fillet. It reuses the top-left angles and preview square,
        // but uses t_ArcRadius for the scale, the chord height and the points.
        m_ArcStartAngle = 180;
        m_ArcEndAngle = 270;
        m_ErrorValue = 0;
        topLeftRect = new RectF((float)topWidth, (float)topHeight, (float)(topWidth+100), (float)(topHeight+100));
        dwStaticWidth = (int)abs(topLeftRect.right - topLeftRect.left);
        dwStaticHeight = (int)abs(topLeftRect.bottom - topLeftRect.top);
        d_temp = dwStaticWidth < dwStaticHeight ? dwStaticWidth : dwStaticHeight;
        dbScalePltDraw = d_temp / (t_ArcRadius * 2);

        arc_inc = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble; //角度增量
        PointAngle = PI2 * m_ArcStartAngle / 360; //起始弧度
        t_temp = arc_inc; //两个点之间的角度（即微小角度）
        curangle = PointAngle + (PI2 * t_temp / 360);   //递推出新点的角度，为当前角度加上微小角度
        m_ErrorValue = t_ArcRadius * (1 - cos(PI2 * t_temp / 360 / 2));
        polygonPath = new Path();
        polygonPath.moveTo((float)((topLeftRect.right + topLeftRect.left) / 2 + (t_ArcRadius * dbScalePltDraw) * cos(PointAngle)),
                (float)((topLeftRect.bottom + topLeftRect.top) / 2 + (t_ArcRadius * dbScalePltDraw) * sin(PointAngle)));
        for (int i = 0; i < m_SegmentNumble; i++)
        {
            polygonPath.lineTo((float)((topLeftRect.right + topLeftRect.left) / 2 + (t_ArcRadius * dbScalePltDraw) * cos(curangle)),
                    (float)((topLeftRect.bottom + topLeftRect.top) / 2 + (t_ArcRadius * dbScalePltDraw) * sin(curangle)));
            curangle += PI2 * t_temp / 360;
        }

        stringPoint = new ArrayList<String>();
        stringTemp = "";
        center = t_ArcRadius;
        // This extra point at y = 0 with the fillet's first x keeps the path on the top edge. With
        // t radius 3 and the sizes above, the top edge runs from about (1800, 0) to (1240, 0).
        PLTPoint firstPoint = new PLTPoint();
        firstPoint.PD = 2;
        // The offset (xExtent + n_width) / 2 places this arc at the notch's right side. With
        // xExtent 2000 and n_width 240 that is 1120, against 880 for the left side.
        firstPoint.X = (long)((center + -cos(curangle) * t_ArcRadius) * 40 + (xExtent + n_width) / (double)2);
        firstPoint.Y = (long)0;
        stringPoint.add(firstPoint.X + "," + firstPoint.Y);
        // Over 270.6..360.6 degrees the fillet bends from about (1240, 0) down to (1120, 120), the
        // top of the right wall at x = (xExtent + n_width) / 2.
        for (long i = 0; i < m_SegmentNumble + 1; i++)
        {
            PLTPoint tempPoint = new PLTPoint();
            tempPoint.PD = 2;
            tempPoint.X = (long)((center + -cos(curangle) * t_ArcRadius) * 40 + (xExtent + n_width) / (double)2);
            tempPoint.Y = (long)((center + sin(curangle) * t_ArcRadius) * 40);
            curangle += PI2 * t_temp / 360;
            stringPoint.add(tempPoint.X + "," + tempPoint.Y);
        }
        for (long i = 0; i < stringPoint.size(); i++)
        {
            stringTemp += "PD" + stringPoint.get((int)i).toString() + "; ";
        }
        plt += stringTemp;







        // Notch's bottom-right corner, using d_ArcRadius; its preview reuses the bottom-right
        // square.
        bottomRightRect = new RectF((float)downWidth - 100, (float)downHeight - 100, (float)downWidth, (float)downHeight);
        m_ArcStartAngle = 0;
        m_ArcEndAngle = 90;
        m_ErrorValue = 0;
        dwStaticWidth = (int)abs(bottomRightRect.right - bottomRightRect.left);
        dwStaticHeight = (int)abs(bottomRightRect.bottom - bottomRightRect.top);
        d_temp = dwStaticWidth < dwStaticHeight ? dwStaticWidth : dwStaticHeight;
        dbScalePltDraw = d_temp / (d_ArcRadius * 2);

        arc_inc = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble; //角度增量
        //算出圆弧上各顶点坐标，同样使用递推法
        //求出圆弧线段片段，连接点之间的角度
        //起始弧度
        PointAngle = PI2 * m_ArcStartAngle / 360;
        //两个点之间的角度（即微小角度）
        t_temp = arc_inc;
        //递推出新点的角度，为当前角度加上微小角度
        curangle = PointAngle + (PI2 * t_temp / 360);
        m_ErrorValue = d_ArcRadius * (1 - cos(PI2 * t_temp / 360 / 2));
        polygonPath = new Path();

        // 给路径设定初始坐标点
        polygonPath.moveTo((float)((bottomRightRect.right + bottomRightRect.left) / 2 + (d_ArcRadius * dbScalePltDraw) * cos(PointAngle)),
                (float)((bottomRightRect.bottom + bottomRightRect.top) / 2 + (d_ArcRadius * dbScalePltDraw) * sin(PointAngle)));

        for (int i = 0; i < m_SegmentNumble; i++)
        {
            polygonPath.lineTo((float)((bottomRightRect.right + bottomRightRect.left) / 2 + (d_ArcRadius * dbScalePltDraw) * cos(curangle)),
                    (float)((bottomRightRect.bottom + bottomRightRect.top) / 2 + (d_ArcRadius * dbScalePltDraw) * sin(curangle)));
            curangle += PI2 * t_temp / 360;

        }

        stringPoint = new ArrayList<String>();
        stringTemp = "";
        center = d_ArcRadius;
        // With d radius 3 (120 units), n_hight 240 and the right wall at 1120, angles 90.6..180.6
        // give points from about (1000, 480) to (1120, 360). Subtracting d_ArcRadius * 80 keeps
        // the arc's 2d box inside the wall.
        for (long i = 0; i < m_SegmentNumble + 1; i++)
        {
            PLTPoint tempPoint = new PLTPoint();
            tempPoint.PD = 2;
            tempPoint.X = (long)((cos(curangle) * -d_ArcRadius + center) * 40 + (xExtent + n_width) / (double)2 - d_ArcRadius * 80);
            tempPoint.Y = (long)((sin(curangle) * d_ArcRadius + center) * 40 + n_hight);
            curangle += PI2 * t_temp / 360;
            stringPoint.add((int)i, tempPoint.X + "," + tempPoint.Y);
        }
        // Reversed so the path comes down the right wall from (1120, 120) to about (1120, 360) and
        // then rounds toward the bottom at about (1000, 480), in the direction of travel.
        Collections.reverse(stringPoint);
        for (long i = 0; i < stringPoint.size(); i++)
        {
            stringTemp += "PD" + stringPoint.get((int)i).toString() + "; ";
        }
        plt += stringTemp;




        // Notch's bottom-left corner, also using d_ArcRadius, with the bottom-left preview square.
        bottomLeftRect = new RectF((float)topWidth, (float)downHeight - 100, (float)(topWidth + 100), (float)downHeight);
        m_ArcStartAngle = 90;
        m_ArcEndAngle = 180;
        m_ErrorValue = 0;
        dwStaticWidth = (int)abs(bottomLeftRect.right - bottomLeftRect.left);
        dwStaticHeight = (int)abs(bottomLeftRect.bottom - bottomLeftRect.top);
        d_temp = dwStaticWidth < dwStaticHeight ? dwStaticWidth : dwStaticHeight;
        dbScalePltDraw = d_temp / (d_ArcRadius * 2);

        arc_inc = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble; //角度增量
        //算出圆弧上各顶点坐标，同样使用递推法
        //求出圆弧线段片段，连接点之间的角度
        PointAngle = PI2 * m_ArcStartAngle / 360; //起始弧度
        t_temp = arc_inc; //两个点之间的角度（即微小角度）
        curangle = PointAngle + (PI2 * t_temp / 360);   //递推出新点的角度，为当前角度加上微小角度
        m_ErrorValue = d_ArcRadius * (1 - cos(PI2 * t_temp / 360 / 2));
        polygonPath = new Path();

        // 给路径设定初始坐标点
        polygonPath.moveTo((float)((bottomLeftRect.right + bottomLeftRect.left) / 2 + (d_ArcRadius * dbScalePltDraw) * cos(PointAngle)),
                (float)((bottomLeftRect.bottom + bottomLeftRect.top) / 2 + (d_ArcRadius * dbScalePltDraw) * sin(PointAngle)));

        for (int i = 0; i < m_SegmentNumble; i++)
        {
            polygonPath.lineTo((float)((bottomLeftRect.right + bottomLeftRect.left) / 2 + (d_ArcRadius * dbScalePltDraw) * cos(curangle)),
                    (float)((bottomLeftRect.bottom + bottomLeftRect.top) / 2 + (d_ArcRadius * dbScalePltDraw) * sin(curangle)));
            curangle += PI2 * t_temp / 360;

        }

        stringPoint = new ArrayList<String>();
        stringTemp = "";
        center = d_ArcRadius;
        // This loop makes 150 points rather than 151, so its angles run 180.6..270.0 degrees. With
        // the left wall at (xExtent - n_width) / 2 = 880, they go from about (880, 360) to (1000,
        // 480). For these sizes both bottom arcs are centred on (1000, 360), so the notch bottom
        // is a half circle because n_width equals 2 * d * 40.
        for (long i = 0; i < m_SegmentNumble; i++)
        {
            PLTPoint tempPoint = new PLTPoint();
            tempPoint.PD = 2;
            // (xExtent - n_width) / 2 is the notch's left edge, e.g. (2000 - 240) / 2 = 880 with
            // the sizes above.
            tempPoint.X = (long)((cos(curangle) * d_ArcRadius + center) * 40 + (xExtent - n_width) / (double)2);
            tempPoint.Y = (long)((-sin(curangle) * d_ArcRadius + center) * 40 + n_hight);
            curangle += PI2 * t_temp / 360;
            stringPoint.add((int)i, tempPoint.X + "," + tempPoint.Y);
        }
        // Reversed so the bottom continues from (1000, 480) up to about (880, 360). The next
        // block's first point at (880, 120) then draws the left wall.
        Collections.reverse(stringPoint);
        for (long i = 0; i < stringPoint.size(); i++)
        {
            stringTemp += "PD" + stringPoint.get((int)i).toString() + "; ";
        }
        plt += stringTemp;




        // Notch's left top fillet, with t_ArcRadius. As with the top-right corner, its PLT angles
        // are 0.6..90.6 degrees after the Path loop wraps past 360.
        topRightRect = new RectF((float)downWidth - 100, (float)topHeight, (float)downWidth, (float)topHeight+100);
        m_ArcStartAngle = 270;
        m_ArcEndAngle = 360;
        m_ErrorValue = 0;
        dwStaticWidth = (int)abs(topRightRect.right - topRightRect.left);
        dwStaticHeight = (int)abs(topRightRect.bottom - topRightRect.top);
        d_temp = dwStaticWidth < dwStaticHeight ? dwStaticWidth : dwStaticHeight;
        dbScalePltDraw = d_temp / (t_ArcRadius * 2);

        arc_inc = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble; //角度增量
        PointAngle = PI2 * m_ArcStartAngle / 360; //起始弧度
        t_temp = arc_inc; //两个点之间的角度（即微小角度）
        curangle = PointAngle + (PI2 * t_temp / 360);   //递推出新点的角度，为当前角度加上微小角度
        m_ErrorValue = t_ArcRadius * (1 - cos(PI2 * t_temp / 360 / 2));
        polygonPath = new Path();
        polygonPath.moveTo((float)((topRightRect.right + topRightRect.left) / 2 + (t_ArcRadius * dbScalePltDraw) * cos(PointAngle)),
                (float)((topRightRect.bottom + topRightRect.top) / 2 + (t_ArcRadius * dbScalePltDraw) * sin(PointAngle)));
        for (int i = 0; i < m_SegmentNumble; i++)
        {
            polygonPath.lineTo((float)((topRightRect.right + topRightRect.left) / 2 + (t_ArcRadius * dbScalePltDraw) * cos(curangle)),
                    (float)((topRightRect.bottom + topRightRect.top) / 2 + (t_ArcRadius * dbScalePltDraw) * sin(curangle)));
            curangle += PI2 * t_temp / 360;
        }

        stringPoint = new ArrayList<String>();
        stringTemp = "";
        center = t_ArcRadius;
        for (long i = 0; i < m_SegmentNumble + 1; i++)
        {
            PLTPoint tempPoint = new PLTPoint();
            tempPoint.PD = 2;
            double arcX = (cos(curangle) * t_ArcRadius + center) * 40;
            // Subtracting 2 * t * 40 puts the fillet's box left of the wall. With t radius 3 the
            // points run from about (880, 120) to (760, 0).
            tempPoint.X = (long)((xExtent - n_width) / (double)2 + arcX - t_ArcRadius * 40 * 2);
            tempPoint.Y = (long)((-sin(curangle) * t_ArcRadius + center) * 40);
            curangle += PI2 * t_temp / 360;
            stringPoint.add((int)i, tempPoint.X + "," + tempPoint.Y);
        }
        // The PD to the origin appended after these points draws the rest of the top edge, from
        // about (760, 0) to (0, 0), before the pen lifts.
        for (long i = 0; i < stringPoint.size(); i++)
        {
            stringTemp += "PD" + stringPoint.get((int)i).toString() + "; ";
        }
        // 回到原点并结束绘图
        plt += stringTemp + "PD0,0; PU0,0; @;";

        // Resets the angle fields to the first block's values. nlist sets them again at its start,
        // so this does not change the next call's output.
        m_ArcStartAngle = 180;
        m_ArcEndAngle = 270;
        m_ErrorValue = 0;

        return plt;

    }
}
