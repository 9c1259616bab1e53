/*
 * Builds an HP-GL style plot string for an isosceles trapezoid from its top width, bottom width
 * and height. The constructor stores the three sizes. tzlist turns them into pen-down points
 * scaled by 40, stores the string in plt and returns it, so getPlt gives the built string only
 * after tzlist has run or setPlt was called.
 */
package com.ixderex.util;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class TrapezoidConfig {
	double top,down,height;
	String plt;
	
	Paint bpaint;

	public double getTop() {
		return top;
	}

	public void setTop(double top) {
		this.top = top;
	}

	public double getDown() {
		return down;
	}

	public void setDown(double down) {
		this.down = down;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}
	
	public String getPlt() {
		return plt;
	}

	public void setPlt(String plt) {
		this.plt = plt;
	}

	public TrapezoidConfig(double top, double down, double height) {
		super();
		this.top = top;
		this.down = down;
		this.height = height;
	}

	/**
	 * The top edge is centred over the base because each top corner is inset by (down-top)/2.
	 * Example: top 2, down 4, height 3 gives the points 0,0; 40,120; 120,120; 160,0; -100,0, and
	 * the result is "IN IN PU0,0; PD0,-50; PD0,0; PD40,120; PD120,120; PD160,0; PD-100,0; ".
	 */
	public String tzlist (){
		double plusX=0, plusY=0;
		int dkey=2;

		List<String> pltlist = new ArrayList<String>();

		PLTPoint node0 = new PLTPoint();
		node0.PD = (byte) dkey;
		// The cast binds before the *40 here, so any fraction in the offset is dropped before
		// scaling. With plusX at 0 the result is simply 0.
		node0.X = (long) (0+plusX)*40;
		node0.Y = (long) (0+plusY)*40;
		pltlist.add(node0.X+","+node0.Y);
				
		PLTPoint node1 = new PLTPoint();
		node1.PD = (byte) dkey;
		node1.X =  (long) (((0+plusX)+((down-top)/2))*40);
		node1.Y =  (long) ((height+plusY)*40);
		pltlist.add(node1.X+","+node1.Y);

		
		PLTPoint node2 =new PLTPoint();
		node2.PD = (byte) dkey;
		node2.X = (long) (((down-(down-top)/2))*40);
		node2.Y =  (long) ((height+plusY)*40);
		pltlist.add(node2.X+","+node2.Y);
		
		PLTPoint node3 =new PLTPoint();
		node3.PD = (byte) dkey;
		node3.X =  (long) (down*40);
		node3.Y =  (long) (0+plusY)*40;
		pltlist.add(node3.X+","+node3.Y);

		PLTPoint node4 =new PLTPoint();
		node4.PD = (byte) dkey;
		// This last point is not scaled. It moves the pen to x -100 on the base line, past the
		// starting corner.
		node4.X =  (long) -100;
		node4.Y =  (long) (0+plusY);
		pltlist.add(node4.X+","+node4.Y);

		String tempStr = "";
		for (int i = 0; i < pltlist.size(); i++) {
			if (i==0) {
				tempStr = "PU0,0; " + "PD0,-50; "+ "PD" +pltlist.get(0).toString() + "; ";
			} else {
				// 绘制其他点
				tempStr = tempStr + "PD"+ pltlist.get(i).toString() + "; ";
			}
		}
		
		plt="IN IN "+tempStr;

		return plt;
	}
}
