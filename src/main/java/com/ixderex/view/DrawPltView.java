/*
 * A custom view that draws a list of point traces, scaled and centered on screen, plus a dashed
 * edit box the user can drag and resize, and buttons for zooming and for switching between Tiny
 * and Move modes. init supplies the traces and their extents and derives one scale factor. onDraw
 * then paints the buttons, the traces and the box in that order, and drawPlt sets isSelect for
 * drawEditBox and for touch handling. A finger lift is hit-tested against the arrows and buttons:
 * they either nudge the selected traces' points inside the box at once or open dialogs whose
 * entered value drives orientationTrim or zoomSelectPltPoints. Both edits change the point
 * coordinates in the shared list in place and then redraw.
 */
package com.ixderex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixderex.data.PltDataPoint;
import com.ixderex.data.SpClassPoint;
import com.ixderex.vivancut1.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Vector;

public class DrawPltView extends View {

    /**
     * paint draws the dashed edit box, paintPlt the trace segments and paintBtn the button fills.
     * paintBtn and paintPlt get their color set before each use, so no draw relies on a color left
     * by an earlier one.
     */
    private Paint paint, paintPlt, paintBtn;

    /**
     * Pixels per trace unit, set by init. drawPlt and orientationTrim both use it for the same
     * unit-to-pixel mapping.
     */
    private float scaleNum;

    /**
     * tiny_bitmap is decoded in drawEditBox each frame and is left holding the last rotated arrow,
     * whose size checkPointsInView uses for the arrow hit boxes. scale_bitmap is the corner
     * handle, and its width also sets the grab margin in isInResizeControl.
     */
    private Bitmap tiny_bitmap, scale_bitmap;

    private Context mContext;

    /**
     * Built in onSizeChanged from the view size, so they are null until the first layout. rectF is
     * the edit box; it is rebuilt whenever the size changes, which discards any drag or resize.
     */
    private RectF rectZoomLess, rectZoomAdd, rectTiny, rectMove, rectF;

    /**
     * Thin white bars drawn on the zoom buttons: rectLess is a horizontal bar for minus, and
     * rectAdd1 and rectAdd2 cross to form plus.
     */
    private RectF rectLess, rectAdd1, rectAdd2;

    private int widthScreen, heightScreen;

    /**
     * Trace extents passed to init. With scaleNum they give the offset (screen size - extent *
     * scaleNum) / 2 that centers the drawing.
     */
    private int MaxXLenght, MaxYLenght;//最大轨迹点集的行数


    /**
     * Recomputed by every drawPlt pass: true when any trace reports getSelect(). It gates the
     * arrows in drawEditBox and their hit tests on finger lift.
     */
    private boolean isSelect = false;

    /**
     * Mode switch set by the Tiny and Move buttons. When true, an arrow tap nudges points by 4
     * units at once; when false, it opens a dialog asking for the distance.
     */
    private boolean isTiny = false;

    //移动轨迹框
    private float touchX;  // 触摸点与矩形左上角的偏移量
    private float touchY;  // 触摸点与矩形上边界的偏移量
    /**
     * Set on a press inside the box and cleared on lift. Only one of isDragging and isResizing is
     * set per press, because the corner test runs first.
     */
    private boolean isDragging = false;
    // 手势检测相关变量
    private boolean isResizing = false;  // 是否正在进行放大/缩小操作
    /**
     * Minimum box size in pixels, not dp, checked by resizeRect.
     */
    private static final float MIN_WIDTH = 100;
    private static final float MIN_HEIGHT = 100;
    /**
     * Finger position at the last accepted resize step; resizeRect measures each move from here.
     */
    private PointF resizeStartPoint = new PointF();


    /**
     * Traces shared with the caller. Edits change the point objects in place, and getSpClassPoints
     * returns this same list.
     */
    private List<SpClassPoint> spClassPoints;

    /**
     * Scratch outputs of getAreaMaxMin, with -1 meaning no point seen yet. zoomSelectPltPoints
     * copies them out before calling getAreaMaxMin a second time.
     */
    int areaMaxX = -1;
    int areaMaxY = -1;
    int areaMinY = -1;
    int areaMinX = -1;

    /**
     * Width and height of the last bounding box found by getAreaMaxMin, as max minus min. An empty
     * list leaves both at -1 - (-1) = 0.
     */
    int MaxYLenght1 = -1;//最大轨迹点集的行数
    int MaxXLenght1 = -1;//最大轨迹点集的行数

    /**
     * Every constructor ends here, and each outer constructor calls intitView again afterwards.
     * intitView therefore has to stay repeatable; it only rebuilds the paints and the handle
     * bitmap.
     */
    public DrawPltView(Context context, AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        intitView();
    }

    /**
     * Stores the traces and extents and derives scaleNum. The mContext set here is what drawButton
     * needs for its labels and what the dialogs need. Must run after layout: before then getWidth
     * and getHeight return 0, and scaleNum would be 0.
     */
    public void init(Context mContext, List<SpClassPoint> spClassPoints, int lineMaxNumX, int lineMaxNumY) {
        this.mContext = mContext;
        this.MaxXLenght = lineMaxNumX;
        this.MaxYLenght = lineMaxNumY;
        this.spClassPoints = spClassPoints;
        widthScreen = this.getWidth();
        heightScreen = this.getHeight();
        // The axis with more units sets the scale, sized to 65% of that screen dimension. Example:
        // width 1000 and extents X 2000, Y 1000 take the else branch, giving 1000 * 0.65 / 2000 =
        // 0.325 px per unit, so the X extent spans 650 px.
        if (MaxXLenght < MaxYLenght) {
            scaleNum = heightScreen * 0.65f / lineMaxNumY;
        } else {
            scaleNum = widthScreen * 0.65f / lineMaxNumX;
        }


        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        widthScreen = this.getWidth();
        heightScreen = this.getHeight();
        // Edit box inset 120 scaled dp from the sides and 150 from the top and bottom.
        rectF = new RectF(getValueDp(120), getValueDp(150), widthScreen - getValueDp(120), heightScreen - getValueDp(150));

        // Four buttons along the top edge, each 80 scaled dp tall: Move and Tiny at the right,
        // zoom minus and plus at the left.
        rectMove = new RectF(widthScreen - getValueDp(145), getValueDp(30), widthScreen - getValueDp(25), getValueDp(110));
        rectTiny = new RectF(widthScreen - getValueDp(265), getValueDp(30), widthScreen - getValueDp(145), getValueDp(110));
        rectZoomLess = new RectF(getValueDp(25), getValueDp(30), getValueDp(140), getValueDp(110));
        rectZoomAdd = new RectF(getValueDp(150), getValueDp(30), getValueDp(265), getValueDp(110));

        // Each bar is centered in its zoom button. rectLess spans 75.5..89.5 by 68..72, centered
        // at (82.5, 70), the middle of rectZoomLess (25..140 by 30..110). rectAdd1 and rectAdd2
        // both center at (207.5, 70) inside rectZoomAdd.
        rectLess = new RectF(getValueDp(75.5f), getValueDp(68), getValueDp(89.5f), getValueDp(72));
        rectAdd1 = new RectF(getValueDp(200.5f), getValueDp(68), getValueDp(214.5f), getValueDp(72));
        rectAdd2 = new RectF(getValueDp(205.5f), getValueDp(63), getValueDp(209.5f), getValueDp(77));
    }

    /**
     * Converts dp to pixels and shrinks the result to 55%. Example: at density 2, 120 dp is 240 px
     * and becomes 132 px.
     */
    private float getValueDp(float value) {
        return (float) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()) * 0.55);
    }

    /**
     * Builds the paints and decodes the corner handle bitmap. It is called from each constructor
     * and from setSpClassPoints, so each call replaces these objects.
     */
    private void intitView() {

        scale_bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.id_scale);
        //  轨迹框
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // Dashes 16 px long with 20 px gaps.
        paint.setPathEffect(new DashPathEffect(new float[]{16, 20}, 0));

        paintBtn = new Paint();
        paintBtn.setColor(Color.parseColor("#47D1AF"));
        paintBtn.setAntiAlias(true);

        //plt轨迹
        paintPlt = new Paint();
        paintPlt.setStyle(Paint.Style.FILL_AND_STROKE);
        paintPlt.setAntiAlias(true);//抗锯齿
        paintPlt.setStrokeJoin(Paint.Join.MITER);
        paintPlt.setColor(Color.BLACK);//线颜色
        paintPlt.setStrokeWidth(2);//线宽度

    }

    /**
     * Keeps scaleNum and the extents from init, so the new list is mapped with them. The paints
     * are rebuilt and a redraw requested; zoomSelectPltPoints passes the same list back through
     * here to redraw.
     */
    public void setSpClassPoints(List<SpClassPoint> spClassPoints2) {
        spClassPoints = spClassPoints2;
        intitView();
        invalidate();
    }

    public List<SpClassPoint> getSpClassPoints() {
        return spClassPoints;
    }

    public DrawPltView(Context context) {
        this(context, null);
        intitView();
    }

    public DrawPltView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        intitView();
    }

    /**
     * Puts a newline after each line, including the last, so StaticLayout keeps the breaks chosen
     * by getTextLinesVector.
     */
    private String vectorToString(Vector<String> vector) {
        StringBuffer str = new StringBuffer();
        for (String string : vector) {
            str.append(string + "\n");
        }
        return str.toString();
    }

    /**
     * Breaks text into lines no wider than areaWidth and stops once as many lines as fit
     * areaHeight are collected. Widths are summed per character, each rounded up to whole pixels.
     */
    public Vector<String> getTextLinesVector(TextPaint paint, String text, float areaHeight, float areaWidth) {
        Vector<String> vector = new Vector<String>();
        int i = 0;

        // The line limit is the area height over the font height. Example: an area 44 px high with
        // a 20 px font gives 2 lines, and any text past them is dropped.
        int start1 = 0;
        //计算能显示的文字行数
        int len = (int) (areaHeight / getFontHeight(paint));
        int count_=0;
        int w = 0;
        int t = text.length();
        for (i = 0; i < t; i++) {
            char temp_ = text.charAt(i);
            float[] widths = new float[1];
            String str_ = String.valueOf(temp_);
            paint.getTextWidths(str_, widths);
            // A newline ends the current line without being included in it; the next line starts
            // just after it.
            if (temp_ == '\n') {
                count_++;
                vector.addElement(text.substring(start1, i));
                start1 = i + 1;
                w = 0;
            } else {
                w += (int) (Math.ceil(widths[0]));
                //如果文字长度大于显示宽度，如果最后一个字符退出
                if (w > areaWidth) {
                    // The overflowing character starts the next line: the current line ends before
                    // it, and i-- makes the loop measure it again with w reset.
                    count_++;
                    vector.addElement(text.substring(start1, i));
                    start1 = i;
                    i--;
                    w = 0;
                } else if (i == (t - 1)) {
                    count_++;
                    vector.addElement(text.substring(start1, t));
                }
            }
            if (count_ == len) {
                break;
            }
        }
        return vector;
    }

    /**
     * Full line height from the top to the bottom of the font metrics, used both for the line
     * limit and for vertical centering.
     */
    private float getFontHeight(TextPaint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }

    /**
     * Paints the zoom buttons and their glyph bars, then the two mode buttons, then their labels.
     */
    private void drawButton(Canvas canvas) {
        paintBtn.setColor(Color.parseColor("#47D1AF"));
        canvas.drawRect(rectZoomLess, paintBtn);
        canvas.drawRect(rectZoomAdd, paintBtn);
        paintBtn.setColor(Color.parseColor("#ffffff"));
        canvas.drawRect(rectLess, paintBtn);
        canvas.drawRect(rectAdd1, paintBtn);
        canvas.drawRect(rectAdd2, paintBtn);

        // The button for the current mode gets the accent color and the other one gray.
        if (isTiny) {
            paintBtn.setColor(Color.parseColor("#47D1AF"));
            canvas.drawRect(rectTiny, paintBtn);
            paintBtn.setColor(Color.parseColor("#ffc0c0c0"));
            canvas.drawRect(rectMove, paintBtn);
        } else {
            paintBtn.setColor(Color.parseColor("#ffc0c0c0"));
            canvas.drawRect(rectTiny, paintBtn);
            paintBtn.setColor(Color.parseColor("#47D1AF"));
            canvas.drawRect(rectMove, paintBtn);
        }

        TextPaint tp = new TextPaint();
        tp.setColor(Color.WHITE);
        tp.setTextSize(getValueDp(18));
        // Labels need mContext, so before init only the colored rectangles appear.
        if (mContext != null) {
            Vector<String> vTinyLines = getTextLinesVector(tp, mContext.getString(R.string.tiny), rectTiny.height(), rectTiny.width());
            String sTinyStr = vectorToString(vTinyLines);
            // 生成 StaticLayout 对象，传入文字、画笔、显示的宽度等参数
            StaticLayout layoutTiny = new StaticLayout(sTinyStr, tp, (int) (rectTiny.right - rectTiny.left), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            // The text is drawn center-aligned from the rectangle's horizontal middle and shifted
            // down by half the space left below the lines, which centers the block. save and
            // restore keep the translation out of later draws.
            canvas.save();
            tp.setTextAlign(Paint.Align.CENTER);
            // 移动画布到显示区域
            canvas.translate(rectTiny.left + rectTiny.width() / 2f, rectTiny.top + (rectTiny.height() - getFontHeight(tp) * vTinyLines.size()) / 2f);
            // 执行绘制
            layoutTiny.draw(canvas);
            canvas.restore();
            // Same steps for the Move label; tp already has center alignment from the Tiny label.
            Vector<String> vMoveLines = getTextLinesVector(tp, mContext.getString(R.string.move), rectMove.height(), rectMove.width());
            String sMoveStr = vectorToString(vMoveLines);
            StaticLayout layoutMove = new StaticLayout(sMoveStr, tp, (int) (rectMove.right - rectMove.left), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            canvas.save();
            tp.setTextAlign(Paint.Align.CENTER);
            // 移动画布到显示区域
            canvas.translate(rectMove.left + rectMove.width() / 2f, rectMove.top + (rectMove.height() - getFontHeight(tp) * vMoveLines.size()) / 2f);
            // 执行绘制
            layoutMove.draw(canvas);
            canvas.restore();
        }


    }

    /**
     * Draws each trace as segments between consecutive points whose getPD() are both 'D'. A pair
     * where either is not 'D' draws nothing. It also recomputes isSelect for this frame.
     */
    private void drawPlt(Canvas canvas) {
        isSelect = false;
        if (spClassPoints != null && spClassPoints.size() > 0) {
            for (int i = 0; i < spClassPoints.size(); i++) {
                if (spClassPoints.get(i).getSelect())
                    isSelect = true;
                for (int k = 0; k < (spClassPoints.get(i).getPointList().size() - 1); k++)
                    if ((spClassPoints.get(i).getPointList().get(k).getPD() == 'D')
                            && (spClassPoints.get(i).getPointList().get(k + 1).getPD() == 'D')) {
                        // Maps trace units to pixels and centers the extent. Example: width 1000,
                        // extent 2000 and scaleNum 0.325 give an offset of (1000 - 650) / 2 = 175,
                        // so x = 1000 lands at 175 + 325 = 500.
                        float x1 = (widthScreen - MaxXLenght * scaleNum) / 2
                                + spClassPoints.get(i).getPointList().get(k).getX() * scaleNum;
                        float y1 = (heightScreen - MaxYLenght * scaleNum) / 2
                                + spClassPoints.get(i).getPointList().get(k).getY() * scaleNum;
                        float x2 = (widthScreen - MaxXLenght * scaleNum) / 2
                                + spClassPoints.get(i).getPointList().get(k + 1).getX() * scaleNum;
                        float y2 = (heightScreen - MaxYLenght * scaleNum) / 2
                                + spClassPoints.get(i).getPointList().get(k + 1).getY() * scaleNum;
                        // Unselected traces are black. Selected ones are blue, except a segment
                        // that is neither horizontal nor vertical and has both ends strictly
                        // inside the edit box, which is red.
                        if (spClassPoints.get(i).getSelect()) {
                            if (x1 != x2 && y1 != y2) {

                                if ((x1 > rectF.left && x1 < rectF.right && y1 > rectF.top && y1 < rectF.bottom) &&
                                        (x2 > rectF.left && x2 < rectF.right && y2 > rectF.top && y2 < rectF.bottom)) {
                                    paintPlt.setColor(Color.RED);
                                } else
                                    paintPlt.setColor(Color.parseColor("#29caf6"));
                            } else
                                paintPlt.setColor(Color.parseColor("#29caf6"));
                        } else
                            paintPlt.setColor(Color.BLACK);
                        canvas.drawLine(x1, y1, x2, y2, paintPlt);
                    }
            }
        }
    }

    /**
     * Draws the dashed box and its handle. When a trace is selected it also draws the four arrows,
     * whose image depends on the mode. Must run after drawPlt, which sets isSelect.
     */
    private void drawEditBox(Canvas canvas) {
        if (isSelect) {
            if (isTiny) {
                tiny_bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.tiny_arrow);
            } else {
                tiny_bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.move_arrow);

            }
            canvas.drawRect(rectF, paint);


            // The top arrow is drawn unrotated and centered on the top edge. Each following
            // getRotateBitmap turns it another 90 degrees for the right, bottom and left edges.
            canvas.drawBitmap(tiny_bitmap, (rectF.left + rectF.right) / 2 - tiny_bitmap.getWidth() / 2,
                    rectF.top - tiny_bitmap.getHeight() / 2, null);
            tiny_bitmap = getRotateBitmap(tiny_bitmap, 90);

            canvas.drawBitmap(tiny_bitmap, rectF.right - tiny_bitmap.getWidth() / 2,
                    (rectF.top + rectF.bottom) / 2 - tiny_bitmap.getHeight() / 2, null);
            tiny_bitmap = getRotateBitmap(tiny_bitmap, 90);
            canvas.drawBitmap(tiny_bitmap, (rectF.left + rectF.right) / 2 - tiny_bitmap.getWidth() / 2,
                    rectF.bottom - tiny_bitmap.getHeight() / 2, null);

            tiny_bitmap = getRotateBitmap(tiny_bitmap, 90);
            canvas.drawBitmap(tiny_bitmap, rectF.left - tiny_bitmap.getWidth() / 2,
                    (rectF.top + rectF.bottom) / 2 - tiny_bitmap.getHeight() / 2, null);


            // The handle sits centered on the bottom-right corner in both branches.
            canvas.drawBitmap(scale_bitmap, rectF.right - scale_bitmap.getWidth() / 2,
                    rectF.bottom - scale_bitmap.getHeight() / 2, null);

        } else {
            canvas.drawRect(rectF, paint);
            canvas.drawBitmap(scale_bitmap, rectF.right - scale_bitmap.getWidth() / 2,
                    rectF.bottom - scale_bitmap.getHeight() / 2, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: drawPlt sets isSelect before drawEditBox reads it.
        drawButton(canvas);
        drawPlt(canvas);
        drawEditBox(canvas);
    }

    /**
     * Always returns true, so the view receives the rest of each gesture after the press.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 检测手势
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The corner test runs before the box test, so a press near a corner resizes even
                // when it is also inside the box.
                if (isInResizeControl(x, y)) {
                    isResizing = true;
                    resizeStartPoint.set(x, y);
                } else if (rectF.contains(x, y)) {
                    isDragging = true;
                    // Keeps the finger's offset from the top-left corner so the box does not jump
                    // under the finger while dragging.
                    touchX = x - rectF.left;
                    touchY = y - rectF.top;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    moveRect(x, y);
                    invalidate();
                } else if (isResizing) {
                    resizeRect(x, y);
                    invalidate();
                }
                break;
            // Taps act on lift. The lift point, including the end of a drag or resize, is tested
            // against the arrows and buttons.
            case MotionEvent.ACTION_UP:
                isDragging = false;
                isResizing = false;
                checkPointsInView(x, y);
                break;
        }
        return true;
    }

    /**
     * Places the box at the stored finger offset, then clamps it inside the view while keeping its
     * size. Example: view width 1080, box width 400 and a computed left of 900 give right 1300, so
     * right becomes 1080 and left 680.
     */
    private void moveRect(float x, float y) {
        float left = x - touchX;
        float top = y - touchY;
        float right = left + rectF.width();
        float bottom = top + rectF.height();

        // 检测边界
        if (left < 0) {
            left = 0;
            right = left + rectF.width();
        }
        if (right > getWidth()) {
            right = getWidth();
            left = right - rectF.width();
        }
        if (top < 0) {
            top = 0;
            bottom = top + rectF.height();
        }
        if (bottom > getHeight()) {
            bottom = getHeight();
            top = bottom - rectF.height();
        }

        rectF.set(left, top, right, bottom);
    }

    /**
     * Grows or shrinks the box from its right and bottom edges by the finger's movement since the
     * last accepted step, whichever corner was grabbed.
     */
    private void resizeRect(float x, float y) {
        float dX = x - resizeStartPoint.x;
        float dY = y - resizeStartPoint.y;
        // Both new sizes must reach 100 px, or the step is skipped and resizeStartPoint stays put,
        // so the next move is measured from the last accepted point. Example: width 150 with dX
        // -60 gives 90, which is rejected.
        float newWidth = rectF.width() + dX;
        float newHeight = rectF.height() + dY;

        // 设置最小尺寸阈值
        if (newWidth >= MIN_WIDTH && newHeight >= MIN_HEIGHT) {
            rectF.right += dX;
            rectF.bottom += dY;
            resizeStartPoint.set(x, y);
        }
    }

    /**
     * True when the point is within one handle-bitmap width of any corner of the box, on both
     * axes.
     */
    private boolean isInResizeControl(float x, float y) {
        // 检查触摸点是否在四个角附近
        float anchorBuffer = scale_bitmap.getWidth();
        return (x >= rectF.left - anchorBuffer && x <= rectF.left + anchorBuffer &&
                y >= rectF.top - anchorBuffer && y <= rectF.top + anchorBuffer) ||
                (x >= rectF.right - anchorBuffer && x <= rectF.right + anchorBuffer &&
                        y >= rectF.top - anchorBuffer && y <= rectF.top + anchorBuffer) ||
                (x >= rectF.left - anchorBuffer && x <= rectF.left + anchorBuffer &&
                        y >= rectF.bottom - anchorBuffer && y <= rectF.bottom + anchorBuffer) ||
                (x >= rectF.right - anchorBuffer && x <= rectF.right + anchorBuffer &&
                        y >= rectF.bottom - anchorBuffer && y <= rectF.bottom + anchorBuffer);
    }

    /**
     * Runs on every lift. The arrow, zoom and mode tests are separate ifs, not an else chain, so a
     * point inside several regions triggers each of them.
     */
    private void checkPointsInView(float x, float y) {

        // The arrow hit boxes use the size of tiny_bitmap as last drawn. That bitmap is only set
        // once a selected trace has been drawn, which isSelect guards.
        if (isSelect) {
            // Top arrow: in Tiny mode the points inside the box move up 4 units at once; otherwise
            // a dialog asks for the distance with code 1. The right, bottom and left arrows follow
            // with codes 4, 2 and 3.
            if (x > (rectF.left + rectF.right) / 2 - tiny_bitmap.getWidth() / 2 &&
                    x < (rectF.left + rectF.right) / 2 + tiny_bitmap.getWidth() / 2 &&
                    y > rectF.top - tiny_bitmap.getHeight() / 2 &&
                    y < rectF.top + tiny_bitmap.getHeight() / 2) {
                if (isTiny) {
                    Toast.makeText(mContext, mContext.getString(R.string.tiny_top_tip), Toast.LENGTH_SHORT).show();
                    orientationTrim(0, -4);
                } else {
                    showTinyDialog(1);
                }
            }
            if (x > rectF.right - tiny_bitmap.getWidth() / 2 &&
                    x < rectF.right + tiny_bitmap.getWidth() / 2 &&
                    y > (rectF.top + rectF.bottom) / 2 - tiny_bitmap.getHeight() / 2 &&
                    y < (rectF.top + rectF.bottom) / 2 + tiny_bitmap.getHeight() / 2) {
                if (isTiny) {
                    Toast.makeText(mContext, mContext.getString(R.string.tiny_right_tip), Toast.LENGTH_SHORT).show();
                    orientationTrim(4, 0);
                } else {
                    showTinyDialog(4);
                }
            }
            if (x > (rectF.left + rectF.right) / 2 - tiny_bitmap.getWidth() / 2 &&
                    x < (rectF.left + rectF.right) / 2 + tiny_bitmap.getWidth() / 2 &&
                    y > rectF.bottom - tiny_bitmap.getHeight() / 2 &&
                    y < rectF.bottom + tiny_bitmap.getHeight() / 2) {
                if (isTiny) {
                    Toast.makeText(mContext, mContext.getString(R.string.tiny_buttom_tip), Toast.LENGTH_SHORT).show();
                    orientationTrim(0, 4);
                } else {
                    showTinyDialog(2);
                }
            }
            if (x > rectF.left - tiny_bitmap.getWidth() / 2 &&
                    x < rectF.left + tiny_bitmap.getWidth() / 2 &&
                    y > (rectF.top + rectF.bottom) / 2 - tiny_bitmap.getHeight() / 2 &&
                    y < (rectF.top + rectF.bottom) / 2 + tiny_bitmap.getHeight() / 2) {
                if (isTiny) {
                    Toast.makeText(mContext, mContext.getString(R.string.tiny_left_tip), Toast.LENGTH_SHORT).show();
                    orientationTrim(-4, 0);
                } else {
                    showTinyDialog(3);
                }
            }
        }
        if (x > rectZoomLess.left && x < rectZoomLess.right &&
                y > rectZoomLess.top && y < rectZoomLess.bottom) {
            showZoomDialog(false);
        }
        if (x > rectZoomAdd.left && x < rectZoomAdd.right &&
                y > rectZoomAdd.top && y < rectZoomAdd.bottom) {
            showZoomDialog(true);
        }

        // The mode buttons only set isTiny; the redraw updates the button colors and the arrow
        // images.
        if (x > rectTiny.left && x < rectTiny.right &&
                y > rectTiny.top && y < rectTiny.bottom) {
            isTiny = true;
            invalidate();
        }
        if (x > rectMove.left && x < rectMove.right &&
                y > rectMove.top && y < rectMove.bottom) {
            isTiny = false;
            invalidate();
        }
    }


    /**
     * The zoom-direction dialog being shown, kept so its button listeners can dismiss it.
     * builder.show() assigns it before any click can occur.
     */
    private AlertDialog alertDialog;

    /**
     * Asks for the axis to zoom. The three buttons pass 0 for Y, 1 for X and 2 for both to
     * showEnterZoomDialog, with isZoom true from the plus button and false from minus.
     */
    private void showZoomDialog(boolean isZoom) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.select_zoom_direction));

        // 获取自定义的对话框布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.select_orientation_dialog, null);
        builder.setView(view);

        // 查找布局中的按钮
        Button buttonUpDown = view.findViewById(R.id.bt_up_down);
        Button buttonLeftRight = view.findViewById(R.id.bt_left_right);
        Button buttonAll = view.findViewById(R.id.bt_all);

        // 设置按钮点击事件
        buttonUpDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showEnterZoomDialog(isZoom, 0);
            }
        });

        buttonLeftRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showEnterZoomDialog(isZoom, 1);
            }
        });

        buttonAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                showEnterZoomDialog(isZoom, 2);
            }
        });

        // 显示对话框
        alertDialog = builder.show();
    }


    /**
     * Reads the zoom amount. onPositiveClick only closes the dialog, while onNegtiveClick applies
     * a non-empty entry. The title names the axis, and an unknown orientation leaves it empty.
     */
    private void showEnterZoomDialog(final boolean isZoom, final int orientation) {
        String mTitle = "";
        if (orientation == 0) {
            mTitle = "Y";
        } else if (orientation == 1) {
            mTitle = "X";
        } else if (orientation == 2) {
            mTitle = "X&Y";
        }
        CustomTinyDialog dialog = new CustomTinyDialog(mContext);
        dialog.setTitle(mTitle).setOnClickBottomListener(new CustomTinyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
            }

            @Override
            public void onNegtiveClick() {

                if (dialog.getTiny() != null && dialog.getTiny().length() > 0) {
                    // Same scaling as the move dialog: the entered value times 40, truncated.
                    // Example: "2.5" gives 100 units, which zoomSelectPltPoints adds to or takes
                    // from the trace's extent.
                    // Text that is not a number is ignored.
                    int moveNum;
                    try {
                        moveNum = (int) (Float.parseFloat(dialog.getTiny()) * 40);
                    } catch (NumberFormatException e) {
                        dialog.dismiss();
                        return;
                    }
                    Log.e("moveNum==", "" + moveNum);
                    zoomSelectPltPoints(isZoom, orientation, moveNum);
                }
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Finds the bounding box of a point list in the area fields, and its width and height in
     * MaxXLenght1 and MaxYLenght1. The first point seeds all four bounds because they are all -1
     * then; later points widen them.
     */
    private void getAreaMaxMin(List<PltDataPoint> pointArrayList) {//获取选中的Plt轨迹集合的最大xy最小xy的值
        areaMinX = -1;
        areaMinY = -1;
        areaMaxY = -1;
        areaMaxX = -1;

        MaxXLenght1 = -1;
        MaxYLenght1 = -1;
        if (pointArrayList != null && pointArrayList.size() > 0) {
            for (int i = 0; i < pointArrayList.size(); i++) {
                if (areaMaxX == -1 && areaMinX == -1 && areaMaxY == -1 && areaMinY == -1) {
                    areaMaxX = areaMinX = pointArrayList.get(i).getX();
                    areaMaxY = areaMinY = pointArrayList.get(i).getY();
                } else {
                    areaMaxX = Math.max(pointArrayList.get(i).getX(), areaMaxX);
                    areaMaxY = Math.max(pointArrayList.get(i).getY(), areaMaxY);
                    areaMinX = Math.min(pointArrayList.get(i).getX(), areaMinX);
                    areaMinY = Math.min(pointArrayList.get(i).getY(), areaMinY);
                }
            }
        }
        // A null or empty list leaves both extents at 0, which zoomFactor treats as factor 1.
        MaxYLenght1 = areaMaxY - areaMinY;//最大轨迹点集的行数
        MaxXLenght1 = areaMaxX - areaMinX;//最大轨迹点集的行数
    }

    /**
     * For each selected trace, scales every point about the origin by the factor from zoomFactor.
     * It then shifts the trace so its bounding-box center returns to where it was. All points of
     * the trace change, not only those inside the edit box.
     */
    private void zoomSelectPltPoints(final Boolean iszoomBoolean, final int orientation, final int zoom_) {
        if (spClassPoints != null && spClassPoints.size() > 0) {
            for (int i = 0; i < spClassPoints.size(); i++) {
                if (spClassPoints.get(i).getSelect()) {
                    // The bounds before scaling are copied out, because the second getAreaMaxMin
                    // call below overwrites the fields.
                    getAreaMaxMin(spClassPoints.get(i).getPointList());
                    int areaMaxXx = areaMaxX;
                    int areaMaxYy = areaMaxY;
                    int areaMinYy = areaMinY;
                    int areaMaxXMinxX = areaMinX;
                    int zoomy = MaxYLenght1;
                    int zoomx = MaxXLenght1;
                    // Factors are rounded to 5 decimals. The comma replace lets Float.parseFloat
                    // read a number formatted in a locale that uses a decimal comma.
                    DecimalFormat decimalFormat = new DecimalFormat("0.00000");
                    // A single-axis zoom stores factor 1 for the other axis, so the loop below
                    // leaves that axis unchanged.
                    if (orientation == 0) {//y
                        float yy = zoomFactor(zoomy, iszoomBoolean, zoom_);
                        yy = Float.parseFloat(decimalFormat.format(yy).replace(",", "."));
                        spClassPoints.get(i).setZoomNumY(yy);
                        spClassPoints.get(i).setZoomNumX(1);
                    } else if (orientation == 1) {//x
                        float xx = zoomFactor(zoomx, iszoomBoolean, zoom_);
                        xx = Float.parseFloat(decimalFormat.format(xx).replace(",", "."));
                        spClassPoints.get(i).setZoomNumX(xx);
                        spClassPoints.get(i).setZoomNumY(1);

                    } else {//y x
                        float yy = zoomFactor(zoomy, iszoomBoolean, zoom_);
                        float xx = zoomFactor(zoomx, iszoomBoolean, zoom_);
                        yy = Float.parseFloat(decimalFormat.format(yy).replace(",", "."));
                        spClassPoints.get(i).setZoomNumY(yy);
                        xx = Float.parseFloat(decimalFormat.format(xx).replace(",", "."));
                        spClassPoints.get(i).setZoomNumX(xx);
                    }
                    // Coordinates are multiplied by the stored factors and truncated to int.
                    for (int k = 0; k < spClassPoints.get(i).getPointList().size(); k++) {
                        int x = (int) (spClassPoints.get(i).getPointList().get(k).getX() * spClassPoints.get(i).getZoomNumX());
                        int y = (int) (spClassPoints.get(i).getPointList().get(k).getY() * spClassPoints.get(i).getZoomNumY());

                        spClassPoints.get(i).getPointList().get(k).setX(x);
                        spClassPoints.get(i).getPointList().get(k).setY(y);
                    }
                    getAreaMaxMin(spClassPoints.get(i).getPointList());
                    int areaMaxXx2 = areaMaxX;
                    int areaMaxYy2 = areaMaxY;
                    int areaMinYy2 = areaMinY;
                    // The shift is the new center minus the old center, both found by integer
                    // division. Example: Y from 100 to 500 (center 300) enlarged by 100 gets
                    // factor 1.25 and becomes 125 to 625 (center 375), then moves back by 75 to 50
                    // to 550.
                    int areaMaxXx1 = (areaMaxXx2 + areaMinX) / 2 - (areaMaxXx + areaMaxXMinxX) / 2;
                    int areaMaxYy1 = (areaMaxYy2 + areaMinYy2) / 2 - (areaMaxYy + areaMinYy) / 2;
                    for (int k = 0; k < spClassPoints.get(i).getPointList().size(); k++) {
                        int x = (spClassPoints.get(i).getPointList().get(k).getX() - areaMaxXx1);
                        int y = (spClassPoints.get(i).getPointList().get(k).getY() - areaMaxYy1);

                        spClassPoints.get(i).getPointList().get(k).setX(x);
                        spClassPoints.get(i).getPointList().get(k).setY(y);
                    }
                }
            }
            // Hands the same list back to trigger the redraw.
            setSpClassPoints(spClassPoints);
        }
    }

    /**
     * The factor is the new extent over the old one. Example: height 400 with zoom 100 gives
     * 500 / 400 = 1.25 when enlarging, or 300 / 400 = 0.75 when shrinking. A trace with zero
     * extent on the axis keeps the factor 1.
     */
    private static float zoomFactor(int extent, boolean enlarge, int zoom) {
        return extent == 0 ? 1 : (float) (enlarge ? extent + zoom : extent - zoom) / extent;
    }

    /**
     * Asks for a move distance for one arrow, with the codes from checkPointsInView: 1 up, 2 down,
     * 3 left, 4 right. Only onNegtiveClick applies it.
     */
    private void showTinyDialog(final int orientation) {
        String mTitle = "";
        if (orientation == 1) {
            mTitle = mContext.getString(R.string.move_top_tip);
        } else if (orientation == 2) {
            mTitle = mContext.getString(R.string.move_buttom_tip);
        } else if (orientation == 3) {
            mTitle = mContext.getString(R.string.move_left_tip);
        } else if (orientation == 4) {
            mTitle = mContext.getString(R.string.move_right_tip);
        }
        CustomTinyDialog dialog = new CustomTinyDialog(mContext);
        dialog.setTitle(mTitle).setOnClickBottomListener(new CustomTinyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
            }

            @Override
            public void onNegtiveClick() {
                if (dialog.getTiny() != null && dialog.getTiny().length() > 0) {
                    // The entered number is scaled by 40 and truncated to int. Example: "0.5"
                    // gives 20 units. Text that is not a number is ignored.
                    int moveNum;
                    try {
                        moveNum = (int) (Float.parseFloat(dialog.getTiny()) * 40);
                    } catch (NumberFormatException e) {
                        dialog.dismiss();
                        return;
                    }
                    Log.e("moveNum==", "" + moveNum);
                    // Up and left are negative because, through the drawPlt mapping, trace
                    // coordinates grow rightward and downward on screen.
                    if (orientation == 1) {
                        orientationTrim(0, -moveNum);
                    } else if (orientation == 2) {
                        orientationTrim(0, moveNum);
                    } else if (orientation == 3) {
                        orientationTrim(-moveNum, 0);
                    } else if (orientation == 4) {
                        orientationTrim(moveNum, 0);
                    }
                }
                dialog.dismiss();
            }
        }).show();
    }


    /**
     * Shifts, in trace units, only the points of selected traces whose mapped screen position lies
     * strictly inside the edit box, using the same mapping as drawPlt. Example: at scaleNum 0.325
     * a shift of 4 units is 1.3 px.
     */
    private void orientationTrim(int x, int y) {
        if (spClassPoints != null && spClassPoints.size() > 0) {
            for (int i = 0; i < spClassPoints.size(); i++) {
                if (spClassPoints.get(i).getSelect()) {
                    for (int k = 0; k < spClassPoints.get(i).getPointList().size(); k++) {

                        float x1 = spClassPoints.get(i).getPointList().get(k).getX();
                        float y1 = spClassPoints.get(i).getPointList().get(k).getY();
                        float x2 = (widthScreen - MaxXLenght * scaleNum) / 2
                                + x1 * scaleNum;
                        float y2 = (heightScreen - MaxYLenght * scaleNum) / 2
                                + y1 * scaleNum;
                        if ((x2 > rectF.left && x2 < rectF.right && y2 > rectF.top && y2 < rectF.bottom)) {
                            if (x != 0) {
                                x1 = x1 + x;
                            }
                            if (y != 0) {
                                y1 = y1 + y;
                            }
                            spClassPoints.get(i).getPointList().get(k).setX((int) x1);
                            spClassPoints.get(i).getPointList().get(k).setY((int) y1);

                        }

                    }
                }
            }
            // Redraws without rebuilding the paints.
            invalidate();
        }
    }

    /**
     * 旋转图片
     *
     * @param src   原图片
     * @param angle 旋转角度
     * @return 旋转后的图片
     */
    public static Bitmap getRotateBitmap(Bitmap src, float angle) {
        // Returns a new bitmap turned by angle. createBitmap sizes it to the rotated bounds, so a
        // 90 degree turn swaps width and height.
        Matrix m = new Matrix();
        m.postRotate(angle);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
    }

    /**
     * Converts dp to whole pixels, adding 0.5 before truncating to round to nearest. Example: 11
     * dp at density 1.5 gives 16.5, plus 0.5 is 17.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
