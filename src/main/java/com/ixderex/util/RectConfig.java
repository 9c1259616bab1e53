/*
 * Builds an HP-GL style command string that traces a rectangle outline. rectlist scales width and
 * height by 40 to get the corner points and adds a closing point at x = -80. It joins the points
 * as pen-down moves after a pen-up to the origin, then stores the string in plt and returns it. It
 * also prepares a bold text paint and page bounds from the screen fields.
 */
package com.ixderex.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class RectConfig {
	
	
	double width;
	double height;
	
	
	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	/**
	 * Holds the last command string built by rectlist; setPlt can replace it, but the next
	 * rectlist call overwrites it.
	 */
	String plt; 
	
	Paint bpaint;
    
    float downWidth;
    float downHeight;
    
    double screenWidth;
    double screenHeight;
    
	
	
	
	public String getPlt() {
		return plt;
	}

	public void setPlt(String plt) {
		this.plt = plt;
	}

	public RectConfig(double width, double height) {
		super();
		this.width = width;
		this.height = height;
    }

	
	/**
	 * The corner Y values start at 80, so (height+2)*40 puts the far edge height*40 units beyond
	 * that base. Example: width 10 and height 5 give the points 0,80; 0,280; 400,280; 400,80;
	 * -80,80.
	 */
	public String rectlist(){
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(1);
        
        bpaint = new Paint();
        bpaint.setAntiAlias(true);//去掉锯齿
        bpaint.setTextSize(50);//字的大小
        bpaint.setTypeface(Typeface.DEFAULT_BOLD);//加粗
        bpaint.setColor(Color.BLACK);//颜色：黑色
       
        //页面宽度，高度
        downWidth = (float)(screenWidth-150);
        downHeight = (float)(screenWidth-500);
        
        List<String> list = new ArrayList<String>();

        PLTPoint p = new PLTPoint();
        p.PD = 2;
        p.X = 0L;
        p.Y = 80L;
        list.add(p.X + "," + p.Y);

        PLTPoint p1 = new PLTPoint();
        p1.PD = 2;
        p1.X = 0L;
        p1.Y =(long)((height+2)*40);
        list.add(p1.X + "," + p1.Y);

        
        PLTPoint p2 = new PLTPoint();
        p2.PD = 2;
        p2.X = (long)((width+0)*40);
        p2.Y = (long)((height+2)*40);
        list.add(p2.X + "," + p2.Y);

        PLTPoint p3 = new PLTPoint();
        p3.PD = 2;
        p3.X = (long)((width+0)*40);
        p3.Y = 80L;
        list.add(p3.X + "," + p3.Y);
        
        PLTPoint p4 = new PLTPoint();
        p4.PD = 2;
        // This final point carries the bottom edge 80 units past x = 0, beyond the first corner.
        p4.X = -80L;
        p4.Y = 80L;
        list.add(p4.X + "," + p4.Y);
        
        String plt1 = "";
        // Only the first entry is preceded by a pen-up to 0,0 and a zero-length pen-down there.
        // Every later entry is appended in list order, each ending with "; ".
        for (int a = 0; a < list.size(); a++) {
            if (a == 0) {
                plt1 = "PU" + 0+","+0+"; " + "PD" + 0+","+0+"; " + "PD" + list.get(0).toString() + "; ";
            } else {
            	plt1 = plt1 + "PD" + list.get(a).toString() + "; ";                        
            }
        }


        System.out.println("list");
        // Two IN commands lead the string; with the example above it reads IN IN PU0,0; PD0,0;
        // PD0,80; ... PD-80,80; .
        plt = "IN IN " + plt1;
        System.out.println(plt);
		return plt;
	}
}
