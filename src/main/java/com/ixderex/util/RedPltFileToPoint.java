/*
 * Parses a plotter command string into groups of pen-up and pen-down points, each group tagged
 * with the number of the SP command in force. It then edits those points in place and writes them
 * back out as an encoded command string. getCuttingString fills the shared spClassPoints list.
 * setPointMinMax records the bounding box in public fields that DataMirror, Rotate and
 * OutputNowPLTData read, so it has to run after parsing, and again after any transform whose new
 * bounds those calls need. Every transform changes the same PltDataPoint objects held in that
 * list.
 */
package com.ixderex.util;

import android.util.Log;

import com.ixderex.data.PltDataPoint;
import com.ixderex.data.SpClassPoint;

import java.util.ArrayList;
import java.util.List;

public class RedPltFileToPoint {
	/**
	 * Shared by every method below; setSpClassPoints stores the caller's list reference, so later
	 * transforms change that same list.
	 */
	private List<SpClassPoint> spClassPoints = new ArrayList<SpClassPoint>();
	char buffer;
	byte[] cmdBuf = new byte[20];
	int cnt=0;
	/**
	 * -1 marks bounds not yet computed; setPointMinMax resets them and treats all four still being
	 * -1 as meaning no point has been seen yet.
	 */
	public int iMaxX = -1;
	public int iMaxY = -1;
	public int MaxYLenght = -1;
	public int MaxXLenght = -1;
	public int iMinY = -1;
	public int iMinX = -1;
	private final static double PI= 3.14159265;
	public void setSpClassPoints(List<SpClassPoint> pL){
		this.spClassPoints = pL;
	}
	
	public List<SpClassPoint> getSpClassPoints(){
		return spClassPoints;
	}
	/**
	 * Splits the message into chunks of 2001 minus the tag length and logs them in order: with tag
	 * "T", a 4500-character message is logged as 2000, 2000 and 500 characters, and an empty
	 * message as one empty line.
	 */
	public static void Log(String tag,String message){
		int LIMIT= 2001;
		int begin = LIMIT - tag.length();
		while(message.length() > begin)
		{
			Log.i(tag,message.substring(0, begin));
			message = message.substring(begin);
		}
		Log.i(tag,message);
	}
	/**
	 * Clears the list, then walks the tokens: SP and @ close the current group, PU opens a new
	 * one, and PD appends drawn points. Example "SP1;PU10,20;PD30,40;PD30,40;" gives one group of
	 * type 1: U(10,20), D(10,20), D(30,40), with the repeated PD dropped.
	 */
	public void getCuttingString(String DataLine){
		spClassPoints.clear();		
		Boolean SPBooleanThere = false;//剛遇到PU時為true，下一筆PD要補上PU的落點
		String [] Data2 ;
		
		// After a split on spaces no token contains a space, so the space-separated coordinate
		// branches below apply only to semicolon-split input.
		if(DataLine.contains("IN IN "))
			Data2 = DataLine.split(" ");
		else
			Data2 = DataLine.split(";");
		// Starts at 0, so PU groups before any SP token get type 0.
		int nowSPNum=0;//目前SPX的X
		SpClassPoint spClassPoint = null;
		List<PltDataPoint> sPlist = null;
		int SumUpX=0,SumUpY=0;
		for(int m = 0;m<Data2.length;m++){
			if(!Data2[m].isEmpty()){
				// Tested separately from the PU/PD checks below, so one token can both close a
				// group here and be handled as PU or PD.
				if(Data2[m].contains("SP")||Data2[m].contains("@")){
					//上一組有資料就先存起來
					if(sPlist!=null&&sPlist.size()>0){
						spClassPoint.setPointList(sPlist);
						spClassPoints.add(spClassPoint);
					}
					// Returning here skips the final save at the end, which is why the open group
					// is stored just above first.
					if(Data2[m].contains("@")){
						//遇到結束符號就結束
						return;
					}
					// Takes everything after the first 'P' as the number: "SP1" gives 1. Any
					// trailing non-digit makes parseInt throw NumberFormatException.
					nowSPNum = Data2[m].indexOf("P")+1;
					//這邊是取得現在是哪一筆SPX 的X
					nowSPNum = Integer.parseInt(Data2[m].substring(nowSPNum, Data2[m].length()));
					spClassPoint = new SpClassPoint();
					spClassPoint.setType(nowSPNum);
					sPlist = new ArrayList<PltDataPoint>();
					sPlist.clear();
				}
				// Every PU starts a fresh group with the same type, so one SP section can produce
				// several groups; an empty previous group is discarded rather than stored.
				if(Data2[m].contains("PU")){
					//上一組有資料就先存起來，PU開始新的一組
					if(sPlist!=null&&sPlist.size()>0){
						spClassPoint.setPointList(sPlist);
						spClassPoints.add(spClassPoint);
					}
					spClassPoint = new SpClassPoint();
					spClassPoint.setType(nowSPNum);
					sPlist = new ArrayList<PltDataPoint>();
					sPlist.clear();
					// Tells the next PD to first put the pen down at this PU position.
					SPBooleanThere = true;
					PltDataPoint pltDataPolit = new PltDataPoint();
					pltDataPolit.setPD('U');
					if(Data2[m].contains(",")){
						// X runs from after 'U' to the comma and Y from after the comma to the
						// end: "PU10,20" gives (10,20). A PU with no separator becomes (0,0).
						SumUpX = Integer.parseInt(Data2[m].substring(Data2[m].indexOf("U")+1, Data2[m].indexOf(",")));
						SumUpY =Integer.parseInt(Data2[m].substring(Data2[m].indexOf(",")+1, Data2[m].length()));
					}else if(Data2[m].contains(" ")){//座標以空白分隔的情況
						SumUpX = Integer.parseInt(Data2[m].substring(Data2[m].indexOf("U")+1, Data2[m].indexOf(" ")));
						SumUpY =Integer.parseInt(Data2[m].substring(Data2[m].indexOf(" ")+1, Data2[m].length()));
					}
					else{
						SumUpX = 0;
						SumUpY = 0;
					}
					pltDataPolit.setX(SumUpX);
					pltDataPolit.setY(SumUpY);
					sPlist.add(pltDataPolit);
				}//這邊是遇到PD的事情
				else if(Data2[m].contains("PD")){
					PltDataPoint pltDataPolit;
					int SumDownX=0;
					int SumDownY=0;
					if(Data2[m].contains(",")){
						SumDownX = Integer.parseInt(Data2[m].substring(Data2[m].indexOf("D")+1, Data2[m].indexOf(",")));
						SumDownY =Integer.parseInt(Data2[m].substring(Data2[m].indexOf(",")+1, Data2[m].length()));
					}else if(Data2[m].contains(" ")){
						SumDownX = Integer.parseInt(Data2[m].substring(Data2[m].indexOf("D")+1, Data2[m].indexOf(" ")));
						SumDownY =Integer.parseInt(Data2[m].substring(Data2[m].indexOf(" ")+1, Data2[m].length()));
					}
					else{
						SumDownX = 0;
						SumDownY = 0;
					}
					//PU之後的第一筆PD
					if(true==SPBooleanThere){
						if(SumUpX==SumDownX&&SumUpY==SumDownY){
							pltDataPolit = new PltDataPoint();
							pltDataPolit.setPD('D');
							pltDataPolit.setX(SumDownX);
							pltDataPolit.setY(SumDownY);
							sPlist.add(pltDataPolit);
						}
						else{
							//先在PU的位置落下，讓PU與PD之間有線
							pltDataPolit = new PltDataPoint();
							pltDataPolit.setPD('D');
							pltDataPolit.setX(SumUpX);
							pltDataPolit.setY(SumUpY);
							sPlist.add(pltDataPolit);
							pltDataPolit = new PltDataPoint();
							pltDataPolit.setPD('D');
							pltDataPolit.setX(SumDownX);
							pltDataPolit.setY(SumDownY);
							sPlist.add(pltDataPolit);
						}
						// SumUpX/SumUpY now hold the last drawn point, so each later PD is
						// compared with the previous point and exact repeats are skipped.
						SumUpX = SumDownX;
						SPBooleanThere = false;
					}else{
						if(SumUpX==SumDownX&&SumUpY==SumDownY){
							//與上一點相同就略過
						}else{
							pltDataPolit = new PltDataPoint();
							pltDataPolit.setPD('D');
							pltDataPolit.setX(SumDownX);
							pltDataPolit.setY(SumDownY);
							sPlist.add(pltDataPolit);
						}
						SumUpX = SumDownX;
					}
					SumUpY = SumDownY;
				}
			}
		}
		//結尾沒有結束符號時，把最後一組存起來
		if(sPlist!=null&&sPlist.size()>0){
			spClassPoint.setPointList(sPlist);
			spClassPoints.add(spClassPoint);
		}
	}
	/**
	 * Scans every point for min and max X and Y, then derives the sizes. Points (10,20) and (30,5)
	 * give min (10,5), max (30,20), X length 20 and Y length 15. With no points the bounds stay -1
	 * and both lengths become 0.
	 */
	public void setPointMinMax(){
		iMinX = -1;
		iMinY = -1;
		iMaxX = -1;
		iMaxY = -1;
		MaxXLenght=-1;
		MaxYLenght=-1;
		if(spClassPoints!=null&&spClassPoints.size()>=0){
			for(int g2 = 0;g2<spClassPoints.size();g2++){
				for(int p =0;p<spClassPoints.get(g2).getPointList().size();p++){
					if(-1==(iMaxX)&&-1==(iMinX)&&-1==(iMinY)&&-1==(iMaxY)){
						iMinX =spClassPoints.get(g2).getPointList().get(p).getX();
						iMaxX = spClassPoints.get(g2).getPointList().get(p).getX();
						iMinY =spClassPoints.get(g2).getPointList().get(p).getY();
						iMaxY = spClassPoints.get(g2).getPointList().get(p).getY();
					}
					else{
						iMaxX = Math.max(spClassPoints.get(g2).getPointList().get(p).getX(), iMaxX);
						iMaxY = Math.max(spClassPoints.get(g2).getPointList().get(p).getY(), iMaxY);
						iMinX = Math.min(spClassPoints.get(g2).getPointList().get(p).getX(), iMinX);
						iMinY = Math.min(spClassPoints.get(g2).getPointList().get(p).getY(), iMinY);
					}	
				}
			}
		}	 
		MaxYLenght = iMaxY - iMinY;
		MaxXLenght=iMaxX-iMinX;
	}
	public int getPointMinX(){
		return iMinX;
	}
	public int getPointMinY(){
		return iMinY;
	}
	public int getPointMaxX(){
		return iMaxX;
	}
	public int getPointMaxY(){
		return iMaxY;
	}
	public int getMaxXLenght(){
		return this.MaxXLenght;
	}
	public int getMaxYLenght(){
		return this.MaxYLenght;
	}
	/**
	 * Does not update the bound fields; passing getPointMinX and getPointMinY moves the box's low
	 * corner to (0,0).
	 */
	public void OffsetOrigin(int OriginX,int OriginY){//把圖形平移，讓所有點減去給定的原點
		if(spClassPoints!=null&&spClassPoints.size()>=0){
			for(int g2 = 0;g2<spClassPoints.size();g2++){
				for(int p =0;p<spClassPoints.get(g2).getPointList().size();p++){
					int POldX = spClassPoints.get(g2).getPointList().get(p).getX();
					int POldY =spClassPoints.get(g2).getPointList().get(p).getY();
					spClassPoints.get(g2).getPointList().get(p).setX(POldX-OriginX);
					spClassPoints.get(g2).getPointList().get(p).setY(POldY-OriginY);
				}
			}
		}	
	}
	/**
	 * Uses the stored width and height, so each point's X becomes (iMaxX - iMinX) - X. With width
	 * 100, X = 30 becomes 70. This stays inside the same box only when the points already start at
	 * 0.
	 */
	public void DataMirror(int OriginX,int OriginY){
		//OriginX==1時左右鏡像，OriginY==1時上下鏡像
		if(spClassPoints!=null&&spClassPoints.size()>=0){
			for(int g2 = 0;g2<spClassPoints.size();g2++){
				for(int p =0;p<spClassPoints.get(g2).getPointList().size();p++){
					if(OriginX==1){//對Y軸對稱 所以就要把X給改變
						int POldX = iMaxX-iMinX-spClassPoints.get(g2).getPointList().get(p).getX();
						spClassPoints.get(g2).getPointList().get(p).setX(POldX);
					}
					if(OriginY ==1){//對X軸對稱
						int POldY =iMaxY-iMinY-spClassPoints.get(g2).getPointList().get(p).getY();
						spClassPoints.get(g2).getPointList().get(p).setY(POldY);
					}
				}
			}
		}	
	}
	/**
	 * New X is height minus old Y and new Y is width minus old X. With width 100 and height 50,
	 * (30,10) becomes (40,70). The bound fields are not swapped, so setPointMinMax must run again
	 * before bounds are read.
	 */
	public void Rotate(){
		//X與Y各自鏡像後互相交換
		if(spClassPoints!=null&&spClassPoints.size()>=0){
			for(int g2 = 0;g2<spClassPoints.size();g2++){
				for(int p =0;p<spClassPoints.get(g2).getPointList().size();p++){
					int POldX2 = iMaxX-iMinX-spClassPoints.get(g2).getPointList().get(p).getX();
					int Rotatechange = iMaxY-iMinY-spClassPoints.get(g2).getPointList().get(p).getY();
					spClassPoints.get(g2).getPointList().get(p).setX(Rotatechange);
					spClassPoints.get(g2).getPointList().get(p).setY(POldX2);
				}
			}
		}
	}
	
	/**
	 * Width and height swap as a result, but the bound fields are left as they were.
	 */
	public void ExChangeXY(){
		//X與Y位置互相交換
		if(spClassPoints!=null&&spClassPoints.size()>=0){
			for(int g2 = 0;g2<spClassPoints.size();g2++){
				for(int p =0;p<spClassPoints.get(g2).getPointList().size();p++){
					int POldY =spClassPoints.get(g2).getPointList().get(p).getX();
					int POldX = spClassPoints.get(g2).getPointList().get(p).getY();
					spClassPoints.get(g2).getPointList().get(p).setX(POldX);
					spClassPoints.get(g2).getPointList().get(p).setY(POldY);
				}
			}
		}
	}

	//要旋轉的角度
	public void PeepParmAngle(double angle){
		//角度太小就不旋轉
		if(angle>0){
			// Angles from -0.01 to 0.01 degrees, including 0, return without touching any point.
			if(angle<0.01){
				return ;
			}
		}else{
			if(angle>-0.01){
				return ;
			}
		}
		// Degrees to radians; points turn about (0,0), so the result depends on where the shape
		// sits relative to the origin.
		double radian = (double)(angle/180)*PI;
		double sin =Math.sin(radian);
		double cos =Math.cos(radian);
		if(spClassPoints!=null&&spClassPoints.size()>=0){
			for(int g2 = 0;g2<spClassPoints.size();g2++){
				for(int p =0;p<spClassPoints.get(g2).getPointList().size();p++){
					int POldX =spClassPoints.get(g2).getPointList().get(p).getX();
					int POldY =spClassPoints.get(g2).getPointList().get(p).getY();
					double dT_X = POldX* cos - (double)POldY*sin;
					double dT_Y = (double)POldX* sin + (double)POldY*cos;
					// The cast through long truncates toward zero: 12.9 becomes 12 and -12.9
					// becomes -12.
					POldX = (int)((long) dT_X);
					POldY = (int)((long) dT_Y);
					spClassPoints.get(g2).getPointList().get(p).setX(POldX);
					spClassPoints.get(g2).getPointList().get(p).setY(POldY);
				}
			}
		}
	}
	
	//X 固定偏移 120 點
	public void Offset3mm(){
		// Shifts every X by 120 and leaves the bound fields unchanged.
		if(spClassPoints!=null&&spClassPoints.size()>=0){
			for(int g2 = 0;g2<spClassPoints.size();g2++){
				for(int p =0;p<spClassPoints.get(g2).getPointList().size();p++){
					//這是寬幅的偏移
					int POldX =spClassPoints.get(g2).getPointList().get(p).getX()+120;
					spClassPoints.get(g2).getPointList().get(p).setX(POldX);
				}
			}
		}
	}
	//X 固定偏移 200 點
	public void Offset5mm(){
		// Same as Offset3mm with a shift of 200.
		if(spClassPoints!=null&&spClassPoints.size()>=0){
			for(int g2 = 0;g2<spClassPoints.size();g2++){
				for(int p =0;p<spClassPoints.get(g2).getPointList().size();p++){
					//這是寬幅的偏移
					int POldX =spClassPoints.get(g2).getPointList().get(p).getX()+200;
					spClassPoints.get(g2).getPointList().get(p).setX(POldX);
				}
			}
		}
	}
//	DA間距
	public void OffsetDA(){
		// Lowers every Y by 80.
		if(spClassPoints!=null&&spClassPoints.size()>=0){
			for(int g2 = 0;g2<spClassPoints.size();g2++){
				for(int p =0;p<spClassPoints.get(g2).getPointList().size();p++){
					int POldY =spClassPoints.get(g2).getPointList().get(p).getY()-80;
					spClassPoints.get(g2).getPointList().get(p).setY(POldY);
				}
			}
		}
	}
	
	/**
	 * The X shift compares xYlenght with xLimit and the Y shift compares xlenght with xYLimit.
	 * Example: xYlenght 3000 and xLimit 4000 give X + 500; otherwise X + 120. xlenght 2000 and
	 * xYLimit 6000 give Y + (2000 - 244) = 1756; otherwise Y is unchanged.
	 */
	public void CustomOffsetCenter(long xlenght,long xYlenght,int xLimit,int xYLimit){
		//圖形長度小於範圍時才置中偏移
		long gap =0;
		if(spClassPoints!=null&&spClassPoints.size()>=0){
			for(int g2 = 0;g2<spClassPoints.size();g2++){
				for(int p =0;p<spClassPoints.get(g2).getPointList().size();p++){
					int POldX =spClassPoints.get(g2).getPointList().get(p).getX();
					int POldY =spClassPoints.get(g2).getPointList().get(p).getY();
					if(xYlenght<xLimit){
						gap = (xLimit-xYlenght)/2;
						POldX+=gap;
					}else{ POldX+=120;}
					if(xlenght<xYLimit){
						gap =((xYLimit-xlenght)/2)-244;
						POldY+=gap;
					}	
					spClassPoints.get(g2).getPointList().get(p).setX(POldX);
					spClassPoints.get(g2).getPointList().get(p).setY(POldY);
				}
			}
		}
	}
	/**
	 * Compares against the fixed limits 4280 and 7080: xlenght 3280 gives X + 500, otherwise X +
	 * 120. xYlenght 6080 gives Y + (500 - 200) = 300.
	 */
	public void OffsetBackFilmCenter(long xlenght,long xYlenght,int xLimit,int xYLimit){
		//圖形長度小於範圍時才置中偏移
		long gap =0;
		long xLimit2=4280;
		long yLimit2=7080;
		if(spClassPoints!=null&&spClassPoints.size()>=0){
			for(int g2 = 0;g2<spClassPoints.size();g2++){
				for(int p =0;p<spClassPoints.get(g2).getPointList().size();p++){
					int POldX =spClassPoints.get(g2).getPointList().get(p).getX();
					int POldY =spClassPoints.get(g2).getPointList().get(p).getY();
					if(xlenght<xLimit2){
						gap = (xLimit2-xlenght)/2;
						POldX+=gap;
					}else{ POldX+=120;}
					if(xYlenght<yLimit2){
						gap =((yLimit2-xYlenght)/2)-200;
						POldY+=gap;
					}	
					spClassPoints.get(g2).getPointList().get(p).setX(POldX);
					spClassPoints.get(g2).getPointList().get(p).setY(POldY);
				}
			}
		}
	}
	
	
	/**
	 * X limit is 4800. The Y limit is 6680 when BGType is 0 and 7080 otherwise. Example: BGType 0
	 * and xYlenght 5680 give Y + (1000/2 - 200) = 300.
	 */
	public void OffsetCenter(long xlenght,long xYlenght,int BGType,int BGDay){
		//圖形長度小於範圍時才置中偏移
		long gap =0;
		int xYLimit = 0;
		long xLimit = 4800;
		if(BGType==0)
			xYLimit=6680;
		else
			xYLimit=7080;
		if(spClassPoints!=null&&spClassPoints.size()>=0){
			for(int g2 = 0;g2<spClassPoints.size();g2++){
				for(int p =0;p<spClassPoints.get(g2).getPointList().size();p++){
					int POldX =spClassPoints.get(g2).getPointList().get(p).getX();
					int POldY =spClassPoints.get(g2).getPointList().get(p).getY();
					if(xlenght<xLimit){
						gap = (xLimit-xlenght)/2;
						POldX+=gap;
					}else{ POldX+=120;}
					if(xYlenght<xYLimit){
						gap =((xYLimit-xYlenght)/2)-200;
						POldY+=gap;
					}	
					spClassPoints.get(g2).getPointList().get(p).setX(POldX);
					spClassPoints.get(g2).getPointList().get(p).setY(POldY);
				}
			}
		}
	}
	/**
	 * Writes each point as U or D followed by Y then X, and encodes each record. A closing U
	 * record carries MaxYLenght from the last setPointMinMax. The prefix counts everything after
	 * it: a single U point at x=5, y=7 gives "DSZ:19;WOKE;IN;U7,5;U0,0;@".
	 */
	public String OutputNowPLTData(){
		String TotalDatas = "WOKE;IN;";
		if(spClassPoints!=null&&spClassPoints.size()>=0){
			int nowX =0;
			int nowY = 0;
			for(int g=0; g<spClassPoints.size(); g++)
			{
				for(int p=0; p<spClassPoints.get(g).getPointList().size(); p++)
				{
					nowX = spClassPoints.get(g).getPointList().get(p).getX();
					nowY = spClassPoints.get(g).getPointList().get(p).getY();
					if(spClassPoints.get(g).getPointList().get(p).getPD()=='U')
					{
						String ChangeData = DoDataEncode("U"+String.valueOf(nowY)+","+String.valueOf(nowX)+";");
						TotalDatas += ChangeData;
					}
					else
					{
						String ChangeData = DoDataEncode("D"+String.valueOf(nowY)+","+String.valueOf(nowX)+";");
						TotalDatas += ChangeData;
					}
				}
			}
		}
		TotalDatas += DoDataEncode("U"+String.valueOf(MaxYLenght)+","+ String.valueOf(0) +";");//最後多一行Y的LENGTH UP
		TotalDatas += "@";//結束符號
		//前面加上資料長度
		TotalDatas = "DSZ:"+String.valueOf(TotalDatas.length())+";"+TotalDatas;
		return TotalDatas;
	}
	
	//把U/D後與逗號後的第一個數字依對照表替換
	public static String DoDataEncode(String OriginDatas){
		// Looks for 'U' first, otherwise 'D'. Only the first character of each number changes:
		// after the letter 1 and 3 swap and 2 and 4 swap, and after the comma 2 and 3 swap and 4
		// and 6 swap. "D42,36;" becomes "D22,26;".
		int mode = 0;
		String dat1 ;
		String dat2;
		int nIndex = OriginDatas.indexOf("U");
		if (nIndex != -1)
		{
			dat1 = OriginDatas.substring(nIndex + 1, nIndex + 2);
			mode = 1;
		}
		else
			dat1 = OriginDatas.substring(OriginDatas.indexOf("D")+1, OriginDatas.indexOf("D")+2);
		dat2 = OriginDatas.substring(OriginDatas.indexOf(",") + 1, OriginDatas.indexOf(",") + 2);
		StringBuilder sb = new StringBuilder(OriginDatas);
		String res = dat1;
		String res2 = dat2;
		if (dat1.equals("4"))
			res = "2";
		else if (dat1.equals("2"))
			res = "4";
		else if (dat1.equals("3"))
			res = "1";
		else if (dat1.equals("1"))
			res = "3";
		// A leading '-' is left in place, so a negative number's digits are not remapped; each
		// replacement is one character for one, so indexes taken from OriginDatas stay valid in
		// sb.
		if(!dat1.equals("-"))
		{
			if (mode == 1)
			{
				sb.replace(OriginDatas.indexOf("U") + 1, OriginDatas.indexOf("U") + 2, res);
			}
			else
			{
				sb.replace(OriginDatas.indexOf("D") + 1, OriginDatas.indexOf("D") + 2, res);
			}	
		}	
		if (dat2.equals("3"))
			res2 = "2";
		else if (dat2.equals("2"))
			res2 = "3";
		else if (dat2.equals("6"))
			res2 = "4";
		else if (dat2.equals("4"))
			res2= "6";
		if(!dat2.equals("-"))
			sb.replace(OriginDatas.indexOf(",") + 1, OriginDatas.indexOf(",") + 2, res2);
		OriginDatas = sb.toString();//變更完字串
		return OriginDatas;
	}
}
