/*
 * Builds an HP-GL style command string for a rectangle with rounded corners, multiplying input
 * units by 40. blist handles the corners in the order top-left, bottom-left, bottom-right,
 * top-right. For each corner it sets the shared angle fields and builds an on-screen Path of the
 * quarter arc inside a 100-by-100 box within the page bounds. It then keeps advancing the same
 * angle to emit m_SegmentNumble+1 pen-down points for the plotter arc. The straight edges come
 * from the pen moving from the end of one corner to the start of the next, and the shared fields
 * carry angles, scale and the growing plt string between these steps.
 */
package com.ixderex.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class RectangleConfig {
	
	
	/**
	 * Radius in input units; the constructor sets it to twice its first argument, and every
	 * plotter coordinate multiplies it by 40.
	 */
	double m_ArcRadius=10;
	double m_ArcStartAngle;
    double m_ArcEndAngle;
    double m_ErrorValue;
    /**
     * Number of chords per quarter arc. It is a double, so the int loop counters are compared
     * against a double bound.
     */
    double m_SegmentNumble=100;
    /**
     * Approximates 2π; degrees are converted to radians as PI2*deg/360.
     */
    double PI2 = 6.28318;

    Paint apaint;
	Paint bpaint;
	Paint cpaint;
	Paint dpaint;
	Paint epaint;
	Paint fpaint;
	Paint gpaint;
	RectF recta;
    
    float downWidth;
    float downHeight;
    /**
     * Screen size used for the page bounds; blist reads these but never sets them, and Java
     * defaults them to 0.
     */
    int screenWidth;
    int screenHeight;
    double d_temp;
	/**
	 * Screen pixels per radius unit, recomputed for each corner box.
	 */
	double dbScalePltDraw;
	int dwStaticWidth;
	int dwStaticHeight;
	
	String plt = "";
	
	/**
	 * Top-left of the page box in screen coordinates.
	 */
	float topWidth = 200;
    float topHeight = 200;
    
    /**
     * Plotter-unit size of the outline along X and Y. The far corners are shifted by these values
     * minus one corner diameter, m_ArcRadius*2*40.
     */
    double xExtent=2000;
    double yExtent=4000;
    int gap;
    
    /**
     * halfRadius*2 becomes the arc radius, segments the segment count, width*40 the plotter X
     * extent and height*40 the Y extent.
     */
    public RectangleConfig(double halfRadius,double segments,double width,double height) {
		this.m_ArcRadius=halfRadius*2;
		this.m_SegmentNumble=segments;
		this.xExtent=width*40;
		this.yExtent=height*40;
	}
    
	/**
	 * Each call rebuilds plt from scratch, because the first corner assigns it rather than
	 * appending. Example: halfRadius 5, segments 100, width 50 and height 100 give radius 10 (a
	 * 400-unit corner), xExtent 2000 and yExtent 4000. The straight edges then lie on x = 0, y =
	 * 0, x = 2000 and y = 4000.
	 */
	public String blist(){
		
        apaint = new Paint();
        apaint.setAntiAlias(true);
        apaint.setStyle(Paint.Style.STROKE);
        apaint.setColor(Color.BLUE);
        apaint.setStrokeWidth(1);
        
        
        bpaint = new Paint();
        bpaint.setAntiAlias(true);//去掉锯齿
        bpaint.setTextSize(50);//字的大小
        bpaint.setTypeface(Typeface.DEFAULT_BOLD);//加粗
        bpaint.setColor(Color.BLACK);//颜色：黑色
        
        cpaint= new Paint();
        cpaint.setAntiAlias(true);
        cpaint.setColor(Color.BLACK);
        cpaint.setStrokeWidth(5);

        dpaint = new Paint();
        dpaint.setStyle(Paint.Style.STROKE);
        dpaint.setColor(Color.BLACK);
        dpaint.setStrokeWidth(5);
        
        epaint = new Paint();
        epaint.setAntiAlias(true);
        epaint.setStyle(Paint.Style.STROKE);
        epaint.setColor(Color.GREEN);
        epaint.setStrokeWidth(5);
        
        fpaint = new Paint();
        fpaint.setAntiAlias(true);
        fpaint.setStyle(Paint.Style.STROKE);
        fpaint.setColor(Color.BLACK);
        fpaint.setStrokeWidth(1);
        
        gpaint = new Paint();
        gpaint.setAntiAlias(true);
        gpaint.setStyle(Paint.Style.STROKE);
        gpaint.setColor(Color.RED);
        gpaint.setStrokeWidth(1);
        
        
        //页面宽度，高度
        downWidth = (float)(screenWidth-150);
        downHeight = (float)(screenWidth-500);
        
     
        // Overwrites the two values just above, so the page box runs from 200,200 to
        // screenWidth-200, screenHeight-400.
        downWidth = (float)(screenWidth-200);
        downHeight = (float)(screenHeight-400);
       
        new RectF(topWidth,topHeight,downWidth,downHeight);
        
        //左上角
        m_ArcStartAngle = 180;
    	m_ArcEndAngle = 270;
    	
        m_ErrorValue = 0.0;
    	// Screen box for this corner: a 100-by-100 square at the top-left of the page box.
    	RectF rect = new RectF(topWidth,topHeight,topWidth+100,topHeight+100);
    	dwStaticWidth = (int) (Math.abs(rect.right - rect.left));
		dwStaticHeight = (int) (Math.abs(rect.bottom - rect.top));
		d_temp = (dwStaticWidth < dwStaticHeight) ? (dwStaticWidth) : (dwStaticHeight);
		// Maps the radius onto half the box's shorter side, so the on-screen radius
		// m_ArcRadius*dbScalePltDraw comes out as 50 for any nonzero radius.
		dbScalePltDraw  = d_temp/(m_ArcRadius*2);
		
		double dbStartAngle = PI2*m_ArcStartAngle/360;
		
		// Step per chord in radians, 90 degrees split into m_SegmentNumble parts, for example 0.9
		// degrees for 100 segments. With 0 segments the step is infinite, the trig calls return
		// NaN and each long cast gives 0.
		double dbAngle = PI2*((m_ArcEndAngle-m_ArcStartAngle)/m_SegmentNumble)/360;
		// Starts one step past the start angle, because moveTo below already places the start
		// point.
		double dbAverageAngle = dbStartAngle+dbAngle;
		
		// Sagitta, the largest gap between a chord and the true arc, R*(1-cos(step/2)); for R 10
		// and a 0.9 degree step it is about 0.0003.
		m_ErrorValue = m_ArcRadius* (1 - Math.cos(dbAngle/2));
    	
        Path pPath = new Path();
		pPath.moveTo((float) ((rect.right + rect.left)/2 + m_ArcRadius*dbScalePltDraw*Math.cos(dbStartAngle)),
							(float)((rect.bottom + rect.top)/2 + m_ArcRadius*dbScalePltDraw*Math.sin(dbStartAngle)));
		// Runs m_SegmentNumble times, so the screen arc ends at the end angle and dbAverageAngle
		// is left one step beyond it.
		for (int iDrawIndex = 0; iDrawIndex < m_SegmentNumble; iDrawIndex++)  {

			pPath.lineTo((float)((rect.right + rect.left)/2 + m_ArcRadius*dbScalePltDraw*Math.cos(dbAverageAngle)),
									(float)((rect.bottom + rect.top)/2+ m_ArcRadius*dbScalePltDraw*Math.sin(dbAverageAngle)));
			dbAverageAngle += dbAngle;
		}
		
		
		// 生成plt指令，角度接着上面的路径继续累加
        List<String> list = new ArrayList<String>();
        double m_ArcStart; //圆心坐标偏移
       
		// Placing the centre at R,R makes the corner arc touch both axes.
		m_ArcStart=m_ArcRadius;
		String strInsAuto = "";
		String axstart="";
		String aystart="";
		String axend="";
		String ayend="";
		// The angle is not reset, so these points cover the next quarter turn, about 270 to 360
		// degrees. Because X uses -cos, the arc runs from near R*40,0 to near 0,R*40.
		for (int iS = 0; iS < m_SegmentNumble+1; iS++) {

            PLTPoint p2 = new PLTPoint();
            p2.PD = 2;
            p2.X = (long)((m_ArcStart + (-Math.cos(dbAverageAngle)*m_ArcRadius))*40);
            p2.Y = (long)(( m_ArcStart+m_ArcRadius*Math.sin(dbAverageAngle))*40);

            // The first point alone sets the lead-in (about 100 units right of the arc start and
            // 40 below y = 0) and the lead-out (about 160 units left of it on y = 0). With R 10
            // these are near 506,-40 and 246,0.
            if(iS==0){
            	axstart=String.valueOf((long)(( m_ArcStart+m_ArcRadius*Math.cos(dbAverageAngle))*40)+100);
                aystart = String.valueOf((long)(( m_ArcStart+m_ArcRadius*Math.sin(dbAverageAngle))*40)-40);
                
                axend=String.valueOf((long)(( m_ArcStart+m_ArcRadius*Math.cos(dbAverageAngle))*40)-160);
                ayend = String.valueOf((long)(( m_ArcStart+m_ArcRadius*Math.sin(dbAverageAngle))*40));
            	
            }


            dbAverageAngle += dbAngle;
            // Inserting at index iS into a list of size iS is the same as appending.
            list.add(iS, p2.X + "," + p2.Y);
        }

        // The string opens with the pen raised to the lead-in point and then lowered there, before
        // the arc points follow.
        strInsAuto = "IN IN PU" + axstart+","+aystart+"; ";
        strInsAuto += "PD" + axstart+","+aystart+"; ";

    	String plt1 = "";


        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                plt1 = "PD" + list.get(0).toString() + "; ";
            } else {
            	plt1 = plt1 + "PD" + list.get(i).toString() + "; ";                        
            }
        }
        
        strInsAuto += plt1;
         
        plt=strInsAuto;
        
        
        //左下角
        RectF recta1=new RectF(topWidth,downHeight-100,topWidth+100,downHeight);
        
    	m_ArcStartAngle = 90;
   	    m_ArcEndAngle = 180;
       	
	    m_ErrorValue = 0.0;
	    
       	dwStaticWidth = (int) (Math.abs(recta1.right - recta1.left));
   		dwStaticHeight = (int) (Math.abs(recta1.bottom - recta1.top));
   		d_temp = (dwStaticWidth < dwStaticHeight) ? (dwStaticWidth) : (dwStaticHeight);
   		dbScalePltDraw  = d_temp/(m_ArcRadius*2);
   		
   		dbStartAngle = PI2*m_ArcStartAngle/360;
   		dbAngle = PI2*((m_ArcEndAngle-m_ArcStartAngle)/m_SegmentNumble)/360;
   		// After the screen loop this angle sits one step past 180 degrees, so the plotter arc
   		// below covers about 180 to 270 degrees.
   		dbAverageAngle = dbStartAngle+dbAngle;
		
		m_ErrorValue = m_ArcRadius* (1 - Math.cos(dbAngle/2));
		
    	Path pPath1 = new Path();
 		pPath1.moveTo((float) ((recta1.right + recta1.left)/2 + m_ArcRadius*dbScalePltDraw*Math.cos(dbStartAngle)),
 							(float)((recta1.bottom + recta1.top)/2 + m_ArcRadius*dbScalePltDraw*Math.sin(dbStartAngle)));
 		for (int iDrawIndex = 0; iDrawIndex < m_SegmentNumble; iDrawIndex++)  {
 			pPath1.lineTo((float)((recta1.right + recta1.left)/2 + m_ArcRadius*dbScalePltDraw*Math.cos(dbAverageAngle)),
									(float)((recta1.bottom + recta1.top)/2+ m_ArcRadius*dbScalePltDraw*Math.sin(dbAverageAngle)));
 			dbAverageAngle += dbAngle;
 		}

 		
 		List<String> list1 = new ArrayList<String>();
 		
		m_ArcStart=m_ArcRadius;
		
		
		for (int iS = 0; iS < m_SegmentNumble+1; iS++) {
		    
			PLTPoint p2 = new PLTPoint();
            p2.PD = 2;
            // At 180 degrees this gives 0 and at 270 degrees R*40. Moving from the first corner's
            // end at 0,R*40 to this arc's start therefore draws the left edge.
            p2.X = (long) (((m_ArcStart + (m_ArcRadius*Math.cos(dbAverageAngle)))*40));
            // Shifts this corner to the far Y edge: yExtent minus the corner diameter in plotter
            // units.
            p2.Y = (long) (( m_ArcStart+m_ArcRadius*-Math.sin(dbAverageAngle))*40+(yExtent-m_ArcRadius*2*40));

 
            dbAverageAngle += dbAngle;
            list1.add(iS, p2.X + "," + p2.Y);
        
			
		}
		
		String strInsAuto1 = "";
 		// No pen-up is added, so the pen stays down from the previous corner's last point.
 		for (int j = 0; j < list1.size(); j++) {
             
 				strInsAuto1 += "PD" + list1.get(j).toString() + "; ";                        
 		}

 		
 		System.out.println("list1");
 		System.out.println("" + strInsAuto1);
        
 		plt+=strInsAuto1;
     
 		
 		 //右下角
        recta1=new RectF(downWidth-100,downHeight-100,downWidth,downHeight);
        
        
        m_ArcStartAngle = 0;
    	m_ArcEndAngle = 90;
    	
        m_ErrorValue = 0.0;
        
        dwStaticWidth = (int) (Math.abs(recta1.right - recta1.left));
   		dwStaticHeight = (int) (Math.abs(recta1.bottom - recta1.top));
   		d_temp = (dwStaticWidth < dwStaticHeight) ? (dwStaticWidth) : (dwStaticHeight);
   		dbScalePltDraw  = d_temp/(m_ArcRadius*2);
   		
   		dbStartAngle = PI2*m_ArcStartAngle/360;
   		dbAngle = PI2*((m_ArcEndAngle-m_ArcStartAngle)/m_SegmentNumble)/360;
   		// The screen loop leaves this one step past 90 degrees, so the plotter arc covers about 90
   		// to 180 degrees.
   		dbAverageAngle = dbStartAngle+dbAngle;        
   		
   		m_ErrorValue = m_ArcRadius* (1 - Math.cos(dbAngle/2));
       	
        Path pPath2 = new Path();
 			pPath2.moveTo((float) ((recta1.right + recta1.left)/2 + m_ArcRadius*dbScalePltDraw*Math.cos(dbStartAngle)),
 							(float)((recta1.bottom + recta1.top)/2 + m_ArcRadius*dbScalePltDraw*Math.sin(dbStartAngle)));
 		for (int iDrawIndex = 0; iDrawIndex < m_SegmentNumble; iDrawIndex++)  {

 			pPath2.lineTo((float)((recta1.right + recta1.left)/2 + m_ArcRadius*dbScalePltDraw*Math.cos(dbAverageAngle)),
 							  (float)((recta1.bottom + recta1.top)/2+ m_ArcRadius*dbScalePltDraw*Math.sin(dbAverageAngle)));
 			dbAverageAngle += dbAngle;
 		}
 		
 		 		
 		List<String> list3 = new ArrayList<String>();
		m_ArcStart=m_ArcRadius;
		
		for (int iS = 0; iS < m_SegmentNumble+1; iS++) {
		    
			 PLTPoint p2 = new PLTPoint();
	         p2.PD = 2;
	         // Over that range the arc runs from xExtent-R*40, yExtent to xExtent, yExtent-R*40.
	         // Moving from the previous corner's end to this start draws the bottom edge.
	         p2.X = (long) (((m_ArcStart + m_ArcRadius*-Math.cos(dbAverageAngle))*40)+(xExtent-m_ArcRadius*2*40));
	         p2.Y = (long) (((m_ArcStart+m_ArcRadius*Math.sin(dbAverageAngle)))*40+(yExtent-m_ArcRadius*2*40));

	         dbAverageAngle += dbAngle;
	         list3.add(iS, p2.X + "," + p2.Y);    
	         
	         
		
		}
		
		String strInsAuto3 = "";
         for (int j = 0; j < list3.size(); j++) {
             	strInsAuto3 += "PD" + list3.get(j).toString() + "; ";                        
 		}

 		
 		System.out.println("list3");
 		System.out.println("" + strInsAuto3);
        
 		plt+=strInsAuto3;
         
         
 		//右上角
        RectF recta2=new RectF(downWidth-100,topHeight,downWidth,topHeight+100);
                                         
        m_ArcStartAngle = 270;
    	m_ArcEndAngle = 360;                                         	
        m_ErrorValue = 0.0;
        
        dwStaticWidth = (int) (Math.abs(recta2.right - recta2.left));
    	dwStaticHeight = (int) (Math.abs(recta2.bottom - recta2.top));
    	d_temp = (dwStaticWidth < dwStaticHeight) ? (dwStaticWidth) : (dwStaticHeight);
    	dbScalePltDraw  = d_temp/(m_ArcRadius*2);
    	
        dbStartAngle = PI2*m_ArcStartAngle/360;
		dbAngle = PI2*((m_ArcEndAngle-m_ArcStartAngle)/m_SegmentNumble)/360;
		
		m_ErrorValue = m_ArcRadius* (1 - Math.cos(dbAngle/2));    			
		Path pPath3 = new Path();
		pPath3.moveTo((float) ((recta2.right + recta2.left)/2 + m_ArcRadius*dbScalePltDraw*Math.cos(dbStartAngle)),
 							(float)((recta2.bottom + recta2.top)/2 + m_ArcRadius*dbScalePltDraw*Math.sin(dbStartAngle)));
 		// Set after moveTo here, unlike the other corners, but with the same value: the start
 		// angle plus one step.
 		dbAverageAngle = dbStartAngle+dbAngle;        
 		for (int iDrawIndex = 0; iDrawIndex < m_SegmentNumble; iDrawIndex++)  {

 			pPath3.lineTo((float)((recta2.right + recta2.left)/2 + m_ArcRadius*dbScalePltDraw*Math.cos(dbAverageAngle)),
 							(float)((recta2.bottom + recta2.top)/2+ m_ArcRadius*dbScalePltDraw*Math.sin(dbAverageAngle)));
 			dbAverageAngle += dbAngle;
 		}
 		
 		
 		
 		List<String> list4 = new ArrayList<String>();
 		
		m_ArcStart=m_ArcRadius;
		
        // The angles continue from about 360 to 450 degrees. The right edge is drawn up to
        // xExtent,R*40, and the arc then turns to near xExtent-R*40,0.
        for (int iS = 0; iS < m_SegmentNumble+1; iS++) {
		    PLTPoint p2 = new PLTPoint();
            p2.PD = 2;
            p2.X = (long)((m_ArcStart + (m_ArcRadius*Math.cos(dbAverageAngle)))*40+(xExtent-m_ArcRadius*2*40));
            p2.Y = (long)(( m_ArcStart+m_ArcRadius*-Math.sin(dbAverageAngle))*40);
            dbAverageAngle += dbAngle;
            list4.add(iS, p2.X + "," + p2.Y);
         
		}
		
		String strInsAuto4 = "";
 		for (int j = 0; j < list4.size(); j++) {
             
 				strInsAuto4 += "PD" + list4.get(j).toString() + "; ";                        
 		}
        
 		plt+=strInsAuto4;
         
         
 		
 		// Closes the outline: back to the first top-left arc point, about R*40,0, then along y = 0
 		// to the lead-out point so the stroke overlaps its start.
 		plt+= "PD" + list.get(0).toString() + "; " 
         			+ "PD" + axend+","+ayend + "; ";
 		
 		plt+= "U0,0; @;";
 		
 		// Restores the angle fields to the top-left corner's values and clears the error value, so
 		// the object ends as the first corner sets it.
 		m_ArcStartAngle = 180;
    	m_ArcEndAngle = 270;
       	m_ErrorValue = 0.0;
       	
       	System.out.println(plt);
		return plt;
	}
	
	
	
	
	

}
