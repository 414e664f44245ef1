/*
 * An ImageView that fits its drawable into the view once, then supports pinch zoom, double-tap
 * zoom and dragging. All of these edit one Matrix, drawMatrix, and push it with setImageMatrix.
 * The first global layout with a drawable sets baseScale and centres the image. After that,
 * onTouch sends each event to the double-tap detector first, then to the scale detector, then to
 * its own drag code. Pinch zoom stays between baseScale and 3.0, while a double tap animates
 * between baseScale and 1.5 with ZoomAnimator frames posted every 16 ms. After each change,
 * fixTranslation or clampTranslation pulls the image back against the view edges.
 */
package com.dorvizo.qixun.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.dorvizo.qixun.StringDecoder;

/**
 * The view listens to itself for scale gestures, touches and global layout. The constructor forces
 * scale type MATRIX, so drawMatrix alone decides where the drawable is drawn.
 */
@SuppressLint("AppCompatCustomView")
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = ZoomImageView.class.getSimpleName();
    /**
     * Set in onGlobalLayout and never above 1.0, because the fit only shrinks. It is the lower
     * bound for pinch zoom and the target when a double tap zooms back out.
     */
    private float baseScale = 1.0f;//图片展示出来的初始比例
    /**
     * Cleared only after a successful fit, so layouts that run before a drawable is set keep
     * retrying.
     */
    private boolean needsInitialFit = true;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Set by a double tap and cleared by the last ZoomAnimator frame. While it is true, further
     * double taps are ignored; pinch zoom is not blocked.
     */
    private boolean isZooming; // 正在缩放(缩放...动画动作进行中...)
    private boolean isDragging; // 正在拖动
    /**
     * Focus point of the previous touch event. Subtracting it from the current focus gives the
     * drag offset.
     */
    private float lastFocusX;
    private float lastFocusY;

    /**
     * Scratch buffer that getScale refills on every call.
     */
    private final float[] matrixValues = new float[9];
    /**
     * Holds all translation and scaling applied to the drawable. Each change to it is followed by
     * setImageMatrix so the view redraws.
     */
    private final Matrix drawMatrix = new Matrix();
    private int touchSlop; // 滑动事件中, 当移动距离大于这个值才视为真正有效的滑动


    /**
     * Recomputed on each drag step in onTouch and read by clampTranslation, so they reflect the
     * image size at the latest drag.
     */
    private boolean canScrollVertically = true;//竖向滑动
    private boolean canScrollHorizontally = true;//横向滑动

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both detectors report back to this view. In onTouch the double-tap detector sees each
        // event before the scale detector does.
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            // 监听双击事件
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // 如果当前正在缩放, 双击操作无效
                if (isZooming)
                    return true;

                // 获取双击的坐标
                float pivotX = e.getX();
                float pivotY = e.getY();

                // Below 1.5 a tap zooms in to 1.5 around the tapped point; at 1.5 or more it zooms
                // back to baseScale, so taps toggle. Example: at baseScale 0.5, one tap animates
                // to 1.5 and the next returns to 0.5.
                Log.e(StringDecoder.decode(""), getScale() + StringDecoder.decode("") + baseScale);
                // 判断缩放比例

                if (getScale() < 1.5f) {
                    //如果当前比例小于 1.5
                    postDelayed(new ZoomAnimator(1.5f, pivotX, pivotY), 16);
                } else {
                    postDelayed(new ZoomAnimator(baseScale, pivotX, pivotY), 16);
                }
                // Blocks further taps until the animator's final frame clears the flag.
                isZooming = true;
                return true;
            }
        });




        // Scaled touch slop in pixels. A drag starts only once a single move step reaches this
        // distance.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // setImageMatrix only takes effect with the MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        // As its own touch listener, the view receives events in onTouch before its onTouchEvent
        // would.
        setOnTouchListener(this);
    }
    /**
     * 缩放动画
     */
    private class ZoomAnimator implements Runnable

    {
        /**
         * Target scale and pivot are fixed at creation. The same instance reposts itself until the
         * target is reached.
         */
        private float targetScale;
        private float pivotX;
        private float pivotY;
        private float stepScale; // 步进缩放比例

        public ZoomAnimator(float targetScale, float pivotX, float pivotY) {
            this.targetScale = targetScale;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            // Chosen once, from the scale at creation: 1.07 per frame to zoom in, 0.93 to zoom
            // out. Going from 1.0 to 1.5 takes six frames, since 1.07^6 ≈ 1.5007.
            stepScale = getScale() < targetScale ? 1.07f : 0.93f; 
        }

        @Override

        public void run() {

            // 每次增加或缩小原比例的0.07, 16ms刷新一次, 节奏刚好
            drawMatrix.postScale(stepScale, stepScale, pivotX, pivotY);

            // Each frame re-centres or re-anchors the image, so scaling around the pivot leaves no
            // gaps at the edges.
            fixTranslation();
            setImageMatrix(drawMatrix);

            float currentScale = getScale();

            // 如果是放大, 未到达目标放大比例, 则继续
            if ((stepScale > 1.0f && currentScale < targetScale)

                    // 如果是缩小, 未到达目标缩小比例, 则继续

                    || (stepScale < 1.0f && targetScale < currentScale)) {

                postDelayed(this, 16);
            } else {

                // 计算最终需要返回的缩放比例
                float addiScale = targetScale / currentScale;
                // A last corrective scale lands exactly on the target. In the example, 1.5 /
                // 1.5007 ≈ 0.9995 brings 1.5007 back to 1.5.
                drawMatrix.postScale(addiScale, addiScale, pivotX, pivotY);

                fixTranslation();
                setImageMatrix(drawMatrix);

                // Cleared only here, so double taps stay ignored until the animation settles.
                isZooming = false;
            }
        }

    }

    /**
     * 修正图片位移
     */
    private void fixTranslation() {

        // 获取图片宽高
        RectF matrixRectF = getMatrixRectF();


        // The first two blocks close gaps on an axis where the image is at least as large as the
        // view. The last two centre the image on any axis where it is smaller. Example: view width
        // 1000 and image from 100 to 700 (width 600) give deltaX = 500 - 700 + 300 = 100, which
        // moves the image to 200..800.
        float deltaX = 0, deltaY = 0;

        // 获取控件宽高
        int width = getWidth();
        int height = getHeight();

        // 如果图片宽度大于控件宽度
        if (matrixRectF.width() >= width) {

            // 如果图片左边界与控件左边界有缝隙, 向左平移
            if (matrixRectF.left > 0) {
                deltaX = -matrixRectF.left;
            }

            // 如果图片右边界与控件右边界有缝隙, 向右平移
            if (matrixRectF.right < width) {
                deltaX = width - matrixRectF.right;
            }
        }

        // 如果图片高度大于控件高度
        if (matrixRectF.height() >= height) {

            // 如果图片上边界与控件上边界有缝隙, 向上平移
            if (matrixRectF.top > 0) {
                deltaY = -matrixRectF.top;
            }

            // 如果图片下边界与控件下边界有缝隙, 向下平移
            if (matrixRectF.bottom < height) {
                deltaY = height - matrixRectF.bottom;
            }
        }

        // 如果图片的宽小于控件的宽
        if (matrixRectF.width() < width) {
            // 水平居中
            deltaX = width * 0.5f - matrixRectF.right + 0.5f * matrixRectF.width();
        }

        // 如果图片的高度小于控件高度
        if (matrixRectF.height() < height) {
            // 垂直居中
            deltaY = height * 0.5f - matrixRectF.bottom + 0.5f * matrixRectF.height();
        }

        Log.e(TAG, StringDecoder.decode("") + deltaX + StringDecoder.decode("") + deltaY);
        // Applied after the scaling, so the shift is in view coordinates.
        drawMatrix.postTranslate(deltaX, deltaY);

    }

    /**
     * 修正拖动经过的位移
     */

    private void clampTranslation() {

        // Unlike fixTranslation, this never centres. It only pulls an edge back to the view border
        // on axes that onTouch last allowed to scroll, so a drag cannot reveal empty space beyond
        // the image there.
        RectF matrixRectF = getMatrixRectF();

        float deltaX = 0, deltaY = 0;

        int width = getWidth();
        int height = getHeight();

        if (matrixRectF.top > 0 && canScrollVertically) {
            deltaY = -matrixRectF.top;
        }
        if (matrixRectF.bottom < height && canScrollVertically) {
            deltaY = height - matrixRectF.bottom;
        }
        if (matrixRectF.left > 0 && canScrollHorizontally) {
            deltaX = -matrixRectF.left;
        }
        if (matrixRectF.right < width && canScrollHorizontally) {
            deltaX = width - matrixRectF.right;
        }
        drawMatrix.postTranslate(deltaX, deltaY);

    }


    /**
     * 获取当前的缩放比例
     */

    public final float getScale() {
        // Reads only the X scale. That is enough because every postScale here uses the same factor
        // for both axes.
        drawMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }


    @Override

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach so the fit runs once the view has been laid out, and removed on
        // detach so a detached view gets no more callbacks.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }


    // 该组件从Window界面上移除的时候调用, 取消监听
    @Override

    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }


    // 当Layout状态或者其中View的可见性发生改变时调用
    @Override
    public void onGlobalLayout() {

        if (needsInitialFit) {
            // 全局布局监听, 在计算各个组件宽高的时候会回调方法多次,
            // 所以下面初始化的工作是做一次就行了
            Drawable drawable = getDrawable();

            // With no drawable the flag stays set, and the next layout tries again.
            if (drawable == null) {
                return;
            }
            Log.e(TAG, drawable.getIntrinsicWidth() + StringDecoder.decode("") + drawable.getIntrinsicHeight());
            // The scale stays 1.0 when the image fits in both directions, so small images are
            // never enlarged. Otherwise the overflowing side is shrunk to fit. Example: a
            // 1080x1920 view with a 2160x1000 image gives 1080 / 2160 = 0.5; a 2160x3840 image
            // gives min(0.5, 0.5) = 0.5.
            float scale = 1.0f;
            int width = getWidth();
            int height = getHeight();

            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();

            //图片的宽比控件的宽大,高比控件的高小
            if (drawableWidth > width && drawableHeight <= height) {
                scale =width * 1.0f / drawableWidth;
            }

            //图片的高比控件的高大,宽比控件的宽小
            if (drawableHeight > height && drawableWidth <= width) {
                scale =height * 1.0f / drawableHeight;
            }

            //图片的宽比控件的宽大,高比控件的高大
            if (drawableWidth > width && drawableHeight > height) {
                scale= Math.min(width * 1.0f / drawableWidth, height * 1.0f / drawableHeight);
            }
            baseScale = scale;
            // The image is translated first, then scaled about the view centre, so a centred image
            // stays centred. A 2160-wide image in a 1080-wide view moves by -540 to span
            // -540..1620, and halving it about 540 makes it span 0..1080. Both halvings use
            // integer division.
            Log.e(TAG, StringDecoder.decode("") + baseScale);
            // 将图片移动到控件中心
            drawMatrix.postTranslate((width - drawableWidth)/2 , (height - drawableHeight)/2 );
            //缩放图片至充满控件
            drawMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            setImageMatrix(drawMatrix);
            // Cleared only after the matrix is set, so the fit happens once per view.
            needsInitialFit = false;
        }
    }


    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        // Zooming in proceeds only below 3.0, and zooming out only above baseScale. Within that,
        // the factor is clamped so the result stays between baseScale and 3.0. Example: at 2.8
        // with factor 1.2, the product 3.36 is cut to 3 / 2.8 ≈ 1.071, landing on 3.0.
        float currentScale = getScale();
        float scaleFactor = detector.getScaleFactor(); // 缩放因子

        if (getDrawable() == null)
            return true;

        // 如果是缩小且小于基准大小, 则恢复至基准缩放大小
        // 整体限制图片的缩放比例
        if ((currentScale < 3.0f && scaleFactor > 1.0f) || (currentScale > baseScale && scaleFactor < 1.0f)) {
            if (scaleFactor * currentScale < baseScale) {
                scaleFactor = baseScale / currentScale;
            }

            // 如果是放大, 则最大放大至3倍原有大小
            if (scaleFactor * currentScale > 3.0f) {
                scaleFactor = 3.0f / currentScale;
            }

            // 手指两个触点的中点作为缩放中心
            drawMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());

            // 修正图片位移
            fixTranslation();
            setImageMatrix(drawMatrix);
        }
        // Returning true marks the event as handled, so the detector measures the next factor from
        // the current span instead of accumulating movement.
        return true;
    }


    /**
     * 手指按下第二根, 开始缩放事件分发
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {

        // Returning true lets the detector deliver onScale calls for this gesture.
        return true;
    }


    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * Compared with each event's pointer count to detect fingers added or lifted. It is reset to 0
     * on up or cancel, so the next gesture starts fresh.
     */
    private int lastPointerCount; // 上一次多点触控的数量

    /**
     * Each event goes first to the double-tap detector, which may consume it; otherwise it feeds
     * the scale detector and then the drag code below. The method always returns true, so this
     * view keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // 只要gestureDetector监听了事件, 就让其去处理, 这样有利于区别双击和移动事件
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        // 事件分发至缩放手势探测器
        scaleDetector.onTouchEvent(event);

        // 获取触点(手指)的数量
        int pointerCount = event.getPointerCount();

        // 将所有的触点坐标叠加, 求中心点XY坐标
        float xSum = 0;
        float ySum = 0;
        for (int i = 0; i < pointerCount; i++) {
            xSum += event.getX(i);
            ySum += event.getY(i);
        }
        // The focus is the mean of all pointers: fingers at (100, 200) and (300, 400) give (200,
        // 300).
        float focusX = xSum / pointerCount;
        float focusY = ySum / pointerCount;

        // 如果触点数量发生了变化, 则重新设置上次的中心点坐标, 避免所有触点的中心点变化导致原点跳跃
        if (pointerCount != lastPointerCount) {

            // Also drops isDragging, so the slop must be crossed again after fingers are added or
            // lifted.
            isDragging = false;
            lastFocusX = focusX;
            lastFocusY = focusY;
        }
        lastPointerCount = pointerCount;

        // 获取图片的矩形边框, 便于计算边距, 判断是否超出边界
        RectF matrixRect = getMatrixRectF();

        // 多点触控事件
        switch (event.getAction()) {
            // 手指移动事件
            case MotionEvent.ACTION_MOVE:
                // Parent interception is blocked only while the image overflows the view;
                // otherwise the parent may still take the gesture.
                if (matrixRect.width() > getWidth() || matrixRect.height() > getHeight()) {
                    // 图片宽度或高度大于控件宽度或高度, 事件拦截
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                Log.e(TAG, StringDecoder.decode(""));
                // 移动距离 = 当前中心点的坐标 - 上一次的中心点坐标
                float dx = focusX - lastFocusX;
                float dy = focusY - lastFocusY;

                // dx and dy are measured from the previous event, because lastFocus is updated on
                // every move. A drag therefore starts when one step covers at least touchSlop, and
                // after that every step moves the image.
                if (!isDragging) {
                    // 判断移动距离是否大于最小阈值
                    isDragging = isBeyondTouchSlop(dx, dy);
                }

                if (isDragging) {
                    if (getDrawable() != null) {

                        // The flags are set to true, then cleared on any axis where the image is
                        // smaller than the view. This freezes that axis for this step and for
                        // clampTranslation.
                        canScrollVertically = true;
                        canScrollHorizontally = true;

                        // 如果图片的宽或高小于控件宽高, 不允许拖动...

                        if (matrixRect.width() < getWidth()) {

                            canScrollHorizontally = false;
                            dx = 0;
                        }

                        if (matrixRect.height() < getHeight()) {
                            canScrollVertically = false;
                            dy = 0;
                        }

                        drawMatrix.postTranslate(dx, dy);
                        // The image is translated first and clamped after, so an overshooting step
                        // is pulled back to the edge in the same frame.
                        clampTranslation();
                        setImageMatrix(drawMatrix);
                    }
                }
                // 记录中心点
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;

            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:

                Log.e(TAG, StringDecoder.decode(""));
                // Resetting the count makes the next down count as a new pointer set, which resets
                // the focus baseline.
                lastPointerCount = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                // The same overflow check runs on down, so the parent is told before the first
                // move arrives.
                if (matrixRect.width() > getWidth()
                        || matrixRect.height() > getHeight()) {
                    // 图片宽度或高度大于控件宽度或高度, 事件拦截
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }

        return true;
    }

    /**
     * 判断图片拖动的最小滑动距离
     */
    private boolean isBeyondTouchSlop(float dx, float dy) {

        // Euclidean length of the step: dx 6 and dy 8 give 10, which starts a drag when touchSlop
        // is 10 or less.
        double distance = Math.sqrt(dx * dx + dy * dy);
        return distance >= touchSlop;

    }

    /**
    * 获取缩放之后的矩形图片的边界位置
     */
    private RectF getMatrixRectF() {

        // Maps the drawable's intrinsic bounds through drawMatrix to get its rectangle in view
        // coordinates. With no drawable it returns an empty rectangle at the origin, so callers
        // see width and height 0.
        RectF rectF = new RectF();

        Drawable drawable = getDrawable();
        if (drawable != null) {
            rectF.set(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rectF);
        }
        return rectF;
    }

}
