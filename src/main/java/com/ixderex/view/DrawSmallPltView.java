/*
 * Draws a thumbnail of every shape in black, draws one current shape on top in red, and marks the
 * top-right corner with a selected or unselected icon. init hands in the shapes, the current
 * shape, the data extents and the selection state, and derives scaleNum from the view size.
 * onSizeChanged derives scaleNum again when the size changes, because init may run before layout,
 * while the size still reads as 0. onDraw reads these fields and decodes the icon resource on each
 * pass.
 */
package com.ixderex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixderex.data.SpClassPoint;
import com.ixderex.vivancut1.R;

import java.util.List;

public class DrawSmallPltView extends View {
    private List<SpClassPoint> spClassPoints;
    private SpClassPoint spClassPoint;
    private boolean isSelect;
    private Bitmap bitmap;
    private int widthScreen = 0;
    private int heightScreen = 0;
    private int MaxXLenght = 0;
    private int MaxYLenght = 0;
    /**
     * Pixels per data unit, chosen so the larger extent fills 70 percent of the matching view
     * side.
     */
    private float scaleNum;
    private Paint pltPaint = new Paint();

    public DrawSmallPltView(Context context) {
        this(context, null);
    }

    public DrawSmallPltView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public DrawSmallPltView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param pltList  Plt点集合
     * @param l  plt数据中X的最大值
     * @param w  plt数据中Y的最大值
     * @param originL  设备屏幕宽
     * @param originH  设备屏幕高
     * @param isSelect  当前Plt是否被选中
     */
    public void init(List<SpClassPoint> pltList, SpClassPoint spClassPoint, int l, int w, int originL, int originH, boolean isSelect) {
        MaxXLenght = l;
        MaxYLenght = w;
        this.spClassPoint = spClassPoint;
        spClassPoints = pltList;
        this.isSelect = isSelect;
        // getWidth and getHeight return 0 before layout, so a call at that point leaves scaleNum
        // at 0 until onSizeChanged runs.
        widthScreen = getWidth();
        heightScreen = getHeight();
        // Example: width 300, x extent 1000 and y extent 600 take the width branch, giving 300 ×
        // 0.7 / 1000 = 0.21, so the drawing is 210 pixels wide with 45 pixels on each side.
        if (MaxXLenght < MaxYLenght) {
            scaleNum = heightScreen * 0.7f / MaxYLenght;
        } else {
            scaleNum = widthScreen * 0.7f / MaxXLenght;
        }

        pltPaint = new Paint();
        pltPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pltPaint.setAntiAlias(true);// 去除锯齿
        pltPaint.setStrokeJoin(Paint.Join.MITER);
        pltPaint.setColor(Color.BLACK);
        pltPaint.setStrokeWidth(1);

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        widthScreen = getWidth();
        heightScreen = getHeight();

        // Same scale rule as in init, now using the real size, so a thumbnail bound before layout
        // still draws at the right size.
        if (MaxXLenght < MaxYLenght) {
            scaleNum = heightScreen * 0.7f / MaxYLenght;
        } else {
            scaleNum = widthScreen * 0.7f / MaxXLenght;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //-----------------------绘制plt所有线-------------------
        if (spClassPoints != null) {
            if (spClassPoints.size() > 0) {
                for (int i = 0; i < spClassPoints.size(); i++) {
                    // Pairs run up to size − 1, and a pair is joined only when both of its points
                    // are flagged 'D'.
                    for (int j = 0; j < spClassPoints.get(i).getPointList().size() - 1; j++) {
                        if (spClassPoints.get(i).getPointList().get(j).getPD() == 'D'
                                && spClassPoints.get(i).getPointList().get(j + 1).getPD() == 'D') {

                            float startX = spClassPoints.get(i).getPointList().get(j).getX() * scaleNum;
                            float startY = spClassPoints.get(i).getPointList().get(j).getY() * scaleNum;
                            float stopX =  spClassPoints.get(i).getPointList().get(j + 1).getX() * scaleNum;
                            float stopY = spClassPoints.get(i).getPointList().get(j + 1).getY() * scaleNum;

                            canvas.drawLine(startX + (widthScreen - MaxXLenght * scaleNum) / 2.0f, startY + (heightScreen - MaxYLenght * scaleNum) / 2.0f, stopX + (widthScreen - MaxXLenght * scaleNum) / 2.0f, stopY + (heightScreen - MaxYLenght * scaleNum) / 2.0f, pltPaint);
                        }

                    }
                }
            }
        }

        //---------------------绘制当前选中行--以红色显示----------------
        pltPaint.setColor(Color.RED);
        // Drawn after the full outline, with the same scale and offset, so the current shape's red
        // segments cover any black segments at the same positions.
        if (spClassPoint != null) {
            if (spClassPoint.getPointList().size() > 0) {
                for (int j = 0; j < spClassPoint.getPointList().size() - 1; j++) {
                    if (spClassPoint.getPointList().get(j).getPD() == 'D'
                            && spClassPoint.getPointList().get(j + 1).getPD() == 'D') {

                        float startX = spClassPoint.getPointList().get(j).getX() * scaleNum;
                        float startY = spClassPoint.getPointList().get(j).getY() * scaleNum;
                        float stopX =  spClassPoint.getPointList().get(j + 1).getX() * scaleNum;
                        float stopY = spClassPoint.getPointList().get(j + 1).getY() * scaleNum;

                        canvas.drawLine(startX + (widthScreen - MaxXLenght * scaleNum) / 2.0f, startY + (heightScreen - MaxYLenght * scaleNum) / 2.0f, stopX + (widthScreen - MaxXLenght * scaleNum) / 2.0f, stopY + (heightScreen - MaxYLenght * scaleNum) / 2.0f, pltPaint);
                    }
                }
            }
        }
        // Black is restored because the same paint is kept between draws, and the next outline
        // pass must start in black.
        pltPaint.setColor(Color.BLACK);

        if(isSelect)
        {
            // The icon is decoded from resources on every draw.
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.small_select);
        }
        else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.small_unselect);
        }

        // Placed at the top-right corner, inset 5 pixels from the right and top edges, and drawn
        // at its own size with no paint.
        canvas.drawBitmap(bitmap, widthScreen- bitmap.getWidth()-5, 5, null);

    }
}
