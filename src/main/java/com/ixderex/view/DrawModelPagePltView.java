/*
 * Renders every shape of a point list as black segments, scaled so the larger data extent fits the
 * view with a margin, and centred. onMeasure records the view size. initFilmView supplies the
 * shapes and extents and derives scaleNum, and onSizeChanged derives it again once the view has a
 * size, so the data may arrive before or after layout. onDraw only reads these fields.
 */
package com.ixderex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixderex.data.SpClassPoint;

import java.util.List;

public class DrawModelPagePltView extends View {
    private List<SpClassPoint> spClassPoints;
    private int widthScreen = 0;
    private int heightScreen = 0;
    private int MaxXLenght = 0;
    private int MaxYLenght = 0;
    /**
     * Pixels per data unit. If it is computed while the sizes are still 0, it is 0, and every
     * segment collapses onto the view centre.
     */
    private float scaleNum;
    private Paint paintPlt;


    public DrawModelPagePltView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public DrawModelPagePltView(Context context) {
        this(context,null);
        init();
    }

    public DrawModelPagePltView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
        init();
    }

    /**
     * Builds the single paint reused by every draw; onDraw sets it to black before each segment.
     */
    private void init()
    {
        paintPlt = new Paint();
        paintPlt.setStyle(Paint.Style.FILL_AND_STROKE);
        paintPlt.setAntiAlias(true);// 去除锯齿
        paintPlt.setStrokeJoin(Paint.Join.MITER);
        paintPlt.setColor(Color.BLACK);
        paintPlt.setStrokeWidth(2);
    }


    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
        super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
        widthScreen = MeasureSpec.getSize(pWidthMeasureSpec);
        heightScreen = MeasureSpec.getSize(pHeightMeasureSpec);
    }

    /**
     * Divides the view side that matches the larger extent by that extent times 1.45, so the
     * drawing spans about 69 percent of that side. For example, width 1080 with x extent 3000 and
     * y extent 2000 gives 1080 / 4350, about 0.248. Equal extents take the width branch.
     */
    public void initFilmView(Context context,List<SpClassPoint> spClassPoints, int maxXLength, int maxYLength,boolean isTiny) {
        MaxXLenght = maxXLength;
        MaxYLenght = maxYLength;
        this.spClassPoints = spClassPoints;
        if (MaxXLenght < MaxYLenght) {
            scaleNum = (float) (heightScreen / ((float) MaxYLenght * 1.45));
        } else {
            scaleNum = (float) (widthScreen / ((float) MaxXLenght * 1.45));
        }
        // A redraw is requested only after a measure pass; until then, onSizeChanged recomputes
        // the scale and redraws.
        if (widthScreen != 0 && heightScreen != 0) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (widthScreen != 0 && heightScreen != 0) {
            if (MaxXLenght < MaxYLenght) {
                scaleNum = (float) (heightScreen / ((float) MaxYLenght * 1.45));
            } else {
                scaleNum = (float) (widthScreen / ((float) MaxXLenght * 1.45));
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (spClassPoints != null) {
            if (spClassPoints.size() > 0) {
                for (int i = 0; i < spClassPoints.size(); i++) {
                    // Only consecutive point pairs whose points are both flagged 'D' become
                    // segments.
                    for (int j = 0; j < spClassPoints.get(i).getPointList().size() - 1; j++) {
                        if (spClassPoints.get(i).getPointList().get(j).getPD() == 'D'
                                && spClassPoints.get(i).getPointList().get(j + 1).getPD() == 'D') {

                            // Each endpoint is the centring offset plus the scaled coordinate.
                            // With width 1080, an x extent of 3000 and scale 0.248, the drawing is
                            // about 745 wide, leaving about 168 pixels on each side.
                            float startX = (widthScreen - MaxXLenght * scaleNum) / 2 + spClassPoints.get(i).getPointList().get(j).getX() * scaleNum;
                            float startY = (heightScreen - MaxYLenght * scaleNum) / 2 + spClassPoints.get(i).getPointList().get(j).getY() * scaleNum;
                            float stopX = (widthScreen - MaxXLenght * scaleNum) / 2 + spClassPoints.get(i).getPointList().get(j + 1).getX() * scaleNum;
                            float stopY = (heightScreen - MaxYLenght * scaleNum) / 2 + spClassPoints.get(i).getPointList().get(j + 1).getY() * scaleNum;
                            paintPlt.setColor(Color.BLACK);
                            canvas.drawLine(startX, startY, stopX, stopY, paintPlt);

                        }
                    }
                }
            }
        }
    }
}
