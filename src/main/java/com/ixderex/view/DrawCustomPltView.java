/*
 * Draws a set of point-list shapes, scaled to the view height and centred: first every shape in
 * black, then the shapes whose getSelect is true in red or blue. init or setSpClassPoints supplies
 * the shapes, and init also supplies the data extents and the height factor. onMeasure records the
 * view size and derives scaleNum, and onDraw reads all of these. The outline pass recomputes its
 * scale on every draw, while the selection pass uses the stored scaleNum, so the two passes line
 * up only once scaleNum has been set from the same size, extents and factor. Static helpers rotate
 * bitmaps and convert dp to pixels.
 */
package com.ixderex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixderex.data.SpClassPoint;

import java.util.List;

public class DrawCustomPltView extends View {
    private List<SpClassPoint> spClassPoints;
    private int widthScreen = 0;
    private int heightScreen = 0;
    private Context mContext;
    /**
     * Data extents in the shapes' own units. The x extent only centres the drawing, while the y
     * extent also sets the scale.
     */
    private int MaxXLenght = 0;
    private int MaxYLenght = 0;
    private float scaleNum;
    /**
     * Fraction of the view height that the y extent is scaled to fill; 1.0 makes the drawing
     * exactly as tall as the view.
     */
    private float modelScaleNum = 1.0f;
    private boolean isTiny = true;

    public DrawCustomPltView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        modelScaleNum = 1.0f;
    }

    public DrawCustomPltView(Context context) {
        this(context,null);
        mContext=context;
    }

    public DrawCustomPltView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Stores the shapes, the x extent l, the y extent w and the height factor. It recomputes
     * scaleNum only when the view has been measured and w is non-zero, then requests a redraw.
     */
    public void init(Context context,List<SpClassPoint> spClassPoints,int l,int w,boolean isTiny,float modelScaleNum)
    {
        mContext = context;
        MaxXLenght = l;
        MaxYLenght = w;
        this.spClassPoints = spClassPoints;
        this.isTiny = isTiny;
        this.modelScaleNum = modelScaleNum;
        if(widthScreen != 0 && heightScreen != 0 && MaxYLenght != 0) {
            // The height times the factor is truncated to whole pixels before dividing: height
            // 800, factor 0.9 and w 3600 give (int)720 / 3600 = 0.2.
            scaleNum = (float) (int)(heightScreen * modelScaleNum) / MaxYLenght;
        }
        invalidate();
    }

    public void setSpClassPoints(List<SpClassPoint> spClassPoints)
    {
        this.spClassPoints = spClassPoints;
        invalidate();
    }

    public List<SpClassPoint> getSpClassPoints() {
        return spClassPoints;
    }

    private int measureWidth(int pWidthMeasureSpec) {
        return MeasureSpec.getSize(pWidthMeasureSpec);// 得到尺寸
    }

    private int measureHeight(int pHeightMeasureSpec) {
        return MeasureSpec.getSize(pHeightMeasureSpec);
    }

    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
        // The parent measurement is kept, and the raw spec sizes are taken as the drawing area
        // whatever the spec mode is.
        super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
        int width = measureWidth(pWidthMeasureSpec);
        int height = measureHeight(pHeightMeasureSpec);
        widthScreen = width;
        heightScreen = height;
        // scaleNum stays unset (0) until a measure pass or init call with non-zero sizes and w, so selected
        // paths are drawn at one point until then.
        if(widthScreen != 0 && heightScreen != 0 && MaxYLenght != 0) {
            scaleNum = (float) (int)(heightScreen * modelScaleNum) / MaxYLenght;
        }
    }

    /**
     * 以长或宽中大的值为对象进行等比缩放
     *
     * @param origin 原图
     * @param ratio  缩放比例
     * @return 新的bitmap
     */
    private static Bitmap scaleBitmap(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(ratio, ratio);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A new paint is built on each draw, so colour changes made in the selection pass never
        // carry into the next frame.
        Paint paintPlt = new Paint();
        paintPlt.setStyle(Paint.Style.FILL_AND_STROKE);
        paintPlt.setAntiAlias(true);// 去除锯齿
        paintPlt.setStrokeJoin(Paint.Join.MITER);
        paintPlt.setColor(Color.BLACK);
        paintPlt.setStrokeWidth(2);


        if (spClassPoints != null) {
            if (spClassPoints.size() > 0) {
                for (int i = 0; i < spClassPoints.size(); i++) {
                    // Each shape is walked as consecutive point pairs, so j stops one short of the
                    // end; a list with fewer than two points draws nothing.
                    for (int j = 0; j < spClassPoints.get(i).getPointList().size() - 1; j++) {
                        // A segment is drawn only when both of its endpoints are flagged 'D'; any
                        // other flag on either point leaves a gap.
                        if (spClassPoints.get(i).getPointList().get(j).getPD() == 'D'
                                && spClassPoints.get(i).getPointList().get(j + 1).getPD() == 'D') {

                            // Same formula as scaleNum, recomputed here so this pass does not
                            // depend on scaleNum having been set; if w is 0 this float division
                            // yields infinity or NaN rather than throwing.
                            float scale = (float) (int) (heightScreen * modelScaleNum) / MaxYLenght;

                            float startX = spClassPoints.get(i).getPointList().get(j).getX() * scale;
                            float stopX = spClassPoints.get(i).getPointList().get(j + 1).getX() * scale;
                            float startY = spClassPoints.get(i).getPointList().get(j).getY() * scale;
                            float stopY = spClassPoints.get(i).getPointList().get(j + 1).getY() * scale;
                            // The offsets centre the scaled extents in the view. With width 1000,
                            // l 4000 and scale 0.2, the drawing is 800 wide and starts 100 pixels
                            // in; with height 800, w 3600 and the same scale, it is 720 tall and
                            // starts 40 pixels down.
                            canvas.drawLine(startX + (widthScreen - MaxXLenght * scale) / 2,
                                    startY + (heightScreen - MaxYLenght * scale) / 2,
                                    stopX + (widthScreen - MaxXLenght * scale) / 2,
                                    stopY + (heightScreen - MaxYLenght * scale) / 2,
                                    paintPlt);
                        }
                    }
                }
            }
        }
        if (spClassPoints != null) {
            if (spClassPoints.size() > 0) {
                for (int i = 0; i < spClassPoints.size(); i++) {
                    // Selected shapes are drawn a second time over their black outline, using the
                    // stored scaleNum instead of the per-draw scale.
                    if (spClassPoints.get(i).getSelect()) {
                        for (int j = 0; j < spClassPoints.get(i).getPointList().size() - 1; j++) {
                            if (spClassPoints.get(i).getPointList().get(j).getPD() == 'D'
                                    && spClassPoints.get(i).getPointList().get(j + 1).getPD() == 'D') {

                                float startX = spClassPoints.get(i).getPointList().get(j).getX()  * scaleNum;
                                float stopX = spClassPoints.get(i).getPointList().get(j + 1).getX()  * scaleNum;
                                float startY = spClassPoints.get(i).getPointList().get(j).getY()  * scaleNum;
                                float stopY = spClassPoints.get(i).getPointList().get(j + 1).getY()  * scaleNum;

                                // 斜线为红色，水平或竖直线为蓝色
                                if (startX != stopX && startY != stopY) {
                                    paintPlt.setColor(Color.RED);
                                } else {
                                    paintPlt.setColor(Color.parseColor("#29caf6"));
                                }
                                canvas.drawLine(startX + (widthScreen - MaxXLenght * scaleNum) / 2,
                                        startY + (heightScreen - MaxYLenght * scaleNum) / 2,
                                        stopX + (widthScreen - MaxXLenght * scaleNum) / 2,
                                        stopY + (heightScreen - MaxYLenght * scaleNum) / 2,
                                        paintPlt);
                            }

                        }
                        paintPlt.setColor(Color.BLACK);
                    }
                }
            }
        }
    }

    /** 图片旋转
　　　　* @param imgPicture  原始图
　　　　* @param flag           旋转角度
　　　　* @return Bitmap     新图
　　　　*/
    public static Bitmap getRotateBitmap(Bitmap imgPicture, float flag) {
        // Rotates by flag degrees; createBitmap returns a new bitmap sized to the rotated bounds,
        // built without filtering.
        Matrix m = new Matrix();
        m.postRotate(flag);
        //创建新图
        return Bitmap.createBitmap(imgPicture, 0, 0, imgPicture.getWidth(), imgPicture.getHeight(), m, false);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
