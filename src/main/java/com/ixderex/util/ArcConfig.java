/*
 * Builds an HP-GL command string that cuts a full circle of the radius given to the constructor as
 * 100 straight segments. The constructor fixes the sweep at 0 to 360 degrees and derives the step
 * angle and a screen scale from a fixed rectangle. arclist walks the circle at that step, converts
 * each point to plotter units, and joins them into IN, PU and PD commands.
 */
package com.ixderex.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/***************************************
 机器自定义摆格类
 ***************************************/

public class ArcConfig {
    private double m_ArcStartAngle;   //圆弧起始角度
    private double m_ArcEndAngle;     //圆弧终止角度
    private double m_ArcRadius;       //圆弧半径mm
    private double m_SegmentNumble;   //分段数
    private double PI2;               //2π
    private int dwStaticWidth;
    private int dwStaticHeight;
    private double d_temp;
    private double dbScalePltDraw;
    private double arc_a;
    private double delta_a;
    private double delta_arc_a;
    private double cur_arc_a;
    private double m_ErrorValue;
    private int windowspx;  //屏幕像素

    /**
     * Field initializers run before the constructor and windowspx is still 0 here, so with integer
     * division the rectangle spans (-300,150) to (400,350), 700 wide and 200 high.
     */
    RectF rect = new RectF((windowspx-600)/2, 150, (windowspx-600)/2+700, (windowspx-600)/2+650);

    public ArcConfig(double orig_arc_R){
        m_ArcStartAngle=0;
        m_ArcEndAngle=360;
        PI2=3.14159*2;
        m_ArcRadius=orig_arc_R;
        m_SegmentNumble=100;
        dwStaticWidth = (int)Math.abs(rect.right - rect.left);
        dwStaticHeight = (int)Math.abs(rect.bottom - rect.top);
        d_temp = (dwStaticWidth < dwStaticHeight)? dwStaticWidth : dwStaticHeight;
        // Pixels per radius unit, taken from the rectangle's smaller side: with the 200-pixel
        // height and radius 10, 200 / 20 = 10.
        dbScalePltDraw = d_temp / (2 * m_ArcRadius);
        arc_a = PI2 * m_ArcStartAngle / 360;
        delta_a = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble;
        // Each step is 360 / 100 = 3.6 degrees, about 0.0628 radians with this PI2.
        delta_arc_a = PI2 * delta_a / 360;
        cur_arc_a = arc_a + delta_arc_a;
        m_ErrorValue = m_ArcRadius * (1-Math.cos(delta_arc_a / 2));
    }

    public String arclist(){
        String list="";
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(5);

        //////////////////////paint start/////////////////////////
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        Path path = new Path();//General path
        path.moveTo((float)((rect.right + rect.left) / 2 + m_ArcRadius * dbScalePltDraw * Math.cos(arc_a)),
                (float)((rect.bottom + rect.top) / 2 + m_ArcRadius * dbScalePltDraw * Math.sin(arc_a)));
        double delta_a,delta_arc_a,cur_arc_a,m_Adangle;

        delta_a = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble;
        delta_arc_a = PI2 * delta_a / 360;
        cur_arc_a = arc_a + delta_arc_a;
        m_ErrorValue = m_ArcRadius * (1-Math.cos(delta_arc_a / 2));
        for (int j=0;j<m_SegmentNumble;j++){
            path.lineTo((float)((rect.right + rect.left) / 2 + m_ArcRadius * dbScalePltDraw * Math.cos(cur_arc_a)),
                    (float)((rect.bottom + rect.top) / 2 + m_ArcRadius * dbScalePltDraw * Math.sin(cur_arc_a)));
            cur_arc_a += delta_arc_a;
        }
        //////////////////////paint end/////////////////////////
        String count="";
        List<String> newbuf = new ArrayList<>();
        delta_a = (m_ArcEndAngle - m_ArcStartAngle) / m_SegmentNumble;
        delta_arc_a = PI2 * delta_a / 360;
        // Points start one step past the start angle, so over 101 iterations the angles run from
        // 3.6 to 363.6 degrees and the last point passes the first by one step.
        cur_arc_a = arc_a + delta_arc_a;
        /////////////////////////code start////////////////////////
        m_Adangle = m_ArcRadius; //圆心
        String count1="";
        String count2="";
        for (int i = 0; i < m_SegmentNumble+1; i++) {
            PLTPoint oPoint = new PLTPoint();
            oPoint.PD = (byte)2;
            // Times 40 turns millimetres into HP-GL plotter units of 0.025 mm, and the cast
            // truncates toward zero.
            oPoint.X = (long) ((m_Adangle + m_ArcRadius * Math.cos(cur_arc_a)) * 40);
            oPoint.Y = (long) ((m_Adangle + m_ArcRadius * Math.sin(cur_arc_a)) * 40);
            if(i==0){count1 = String.valueOf((long) ((m_Adangle + m_ArcRadius * Math.cos(cur_arc_a)) * 40));
                // The lead-in point is the first circle point moved down by half the radius: for R
                // = 10 the first point is (799,425) and this one is (799,225).
                count2 = String.valueOf((long) ((m_Adangle + m_ArcRadius * Math.sin(cur_arc_a)) * 40 - m_ArcRadius / 2 * 40));
            }
            cur_arc_a += delta_arc_a;  //增加弧度数值delta_arc_a
            String listpath=oPoint.X+","+oPoint.Y;
            newbuf.add(i,listpath);
        }
        /////////////////////////code end////////////////////////
        for(int k=0;k<newbuf.size();k++){
            if(k==0){
                // For R = 10 this gives PU799,225; PD799,225; PD799,425; so the tool lifts to the
                // lead-in, lowers there, then cuts to the circle.
                count="PU"+count1+","+count2+"; "+"PD"+count1+","+count2+"; "+"PD"+newbuf.get(0).toString()+"; ";
            }else {
                count = count + "PD" + newbuf.get(k).toString() + "; ";
            }
        }
        list= "IN"+" IN "+count;
        return list;
    }
}
