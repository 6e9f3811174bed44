/*
 * Draws a scratch card: a caller-supplied bitmap sits at the top-left, under a view-sized mask
 * bitmap filled with maskColor, and finger drags erase round strokes from the mask so the bitmap
 * shows through. onSizeChanged creates the mask and its canvas. initPaint, run by every
 * constructor, builds the clearing paint and the path. onTouchEvent routes down, move and
 * up/cancel to startScratch, continueScratch and endScratch, which share the path, the last touch
 * point and the scratching flag. After each move the mask is sampled to get the cleared fraction,
 * which goes to the listener along with the start, complete and end events. resetMask refills the
 * mask so the card can be scratched again.
 */
package com.prirara.ad.sdk.view.scratch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 刮刮卡视图（自定义View，支持任意图片区域刮涂）
 *
 * <p>
 * 核心原理：双画布分离设计
 *      1. 背景层（backgroundImage）：底部展示的奖品/内容图片，不可刮除
 *      2. 遮罩层（maskBitmap）：顶部覆盖的刮涂区域，用户滑动后局部透明
 * 用户通过手指滑动"擦除"遮罩层显示底部内容，计算透明度判断刮涂进度。
 */
public class LiScratchView extends View {

    // ==================== 常量定义 ====================
    /** 刮涂透明度阈值（完全透明为0，略微偏差避免边缘问题） */
    private static final int MIN_ALPHA = 10;


    // ==================== 配置参数 ====================
    /** 刮涂笔触宽度（像素），决定刮除范围的大小 */
    private int strokeWidth = 60;

    // ==================== 状态管理 ====================
    /** 是否正在刮涂中（用于区分按下/移动/抬起事件） */
    private boolean scratching = false;

    /** 遮罩层未刮涂时的默认颜色（半透明灰色） */
    private int maskColor = 0x80CCCCCC;

    /** 刮涂进度回调监听器 */
    private ScratchListener scratchListener;

    // ==================== 画布与绘图工具 ====================

    /** 遮罩层Bitmap：存储在顶层，不视为背景图 */
    private Bitmap maskBitmap;

    /** 遮罩层Canvas：对maskBitmap的绘图操作 */
    private Canvas maskCanvas;

    /** 背景图片Bitmap：真正的背景图，用户可刮除展示的内容 */
    private Bitmap backgroundImage;

    /** 刮涂画笔：配置为CLEAR模式，用于擦除遮罩层 */
    private Paint erasePaint;

    // ==================== 触摸状态跟踪 ====================
    /** 当前刮涂路径：记录手指滑动的轨迹 */
    private Path scratchPath;

    /** 上一个触摸点坐标（用于二阶贝塞尔曲线平滑绘制） */
    private float lastX, lastY;

    private float pivotX, pivotY;

    public LiScratchView(Context context) {
        super(context);
        // Each constructor calls initPaint, so erasePaint and scratchPath exist before
        // setStrokeWidth, resetMask or any touch event uses them.
        initPaint();
    }

    public LiScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public LiScratchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    /**
     * 开始刮涂：手指按下时调用
     *
     * @param x 触摸点X坐标
     * @param y 触摸点Y坐标
     */
    private void startScratch(float x, float y) {
        // 清空路径，准备记录新的刮涂轨迹
        scratchPath.reset();
        scratchPath.moveTo(x, y);
        // The down point becomes the control point of the first quadTo in continueScratch; a tap
        // with no move draws nothing on the mask.
        lastX = x;
        lastY = y;

        // This flag gates continueScratch and endScratch, so moves or ups with no preceding down
        // (or after resetMask) are ignored.
        scratching = true;

        if (scratchListener != null) {
            scratchListener.onScratchStart();
        }
    }

    /**
     * 继续刮涂：手指滑动时调用
     *
     * <p>使用二阶贝塞尔曲线绘制刮涂轨迹的好处：
     * - 相比直线更像真实的手绘效果
     * - 能够平滑拐角，避免锯齿
     * </p>
     *
     * @param x 当前触摸点X坐标
     * @param y 当前触摸点Y坐标
     */
    private void continueScratch(float x, float y) {
        // Each move appends a quadratic curve with the previous touch point as control and the
        // midpoint to the new point as end. For example, last (0,0) and new (10,20) end the curve
        // at (5,10), so segments join smoothly through midpoints. The whole accumulated path is
        // redrawn on the mask every move; CLEAR leaves already-cleared pixels cleared, so
        // repeating it changes nothing visible.
        if (!scratching) {
            return;
        }

        // 使用上一个点作为控制点，当前点作为结束点绘制贝塞尔曲线
        scratchPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);

        // 在maskCanvas中使用erasePaint擦除遮罩层
        maskCanvas.drawPath(scratchPath, erasePaint);

        // 更新上一个点坐标
        lastX = x;
        lastY = y;

        // 计算刮涂进度并回调
        float progress = calculateProgress();
        if (scratchListener != null) {
            scratchListener.onScratchProgress(progress);
            // This uses the same 0.7 threshold as isScratchComplete. Nothing records that
            // completion was already reported, so the callback repeats on later moves.
            if (progress >= 0.7f) {
                scratchListener.onScratchComplete();
            }
        }
    }


    /**
     * 每隔5像素采样遮罩层，统计近乎透明的采样点比例
     */
    private float calculateProgress() {
        // The mask exists only after the first onSizeChanged; before layout the progress is 0.
        if (maskBitmap == null) {
            return 0;
        }

        int width = maskBitmap.getWidth();
        int height = maskBitmap.getHeight();
        int transparentCount = 0;

        // Only every fifth column and row is read with getPixel, and this pass runs on every move
        // on the UI thread.
        for (int x = 0; x < width; x += 5) {
            for (int y = 0; y < height; y += 5) {
                // A sample counts as cleared when its alpha is below MIN_ALPHA. Antialiased stroke
                // edges leave partial alpha that would otherwise not count.
                if (Color.alpha(maskBitmap.getPixel(x, y)) < MIN_ALPHA) {
                    transparentCount++;
                }
            }
        }
        // For a 100×100 mask the loops read 20×20 = 400 samples and total is also 400, so 300
        // cleared samples give 0.75; total is a float, so the division is floating point.
        float total = (width / 5) * (height / 5);

        // The result is capped at 1.0.
        return Math.min(transparentCount / total, 1.0f);
    }

    /**
     * 结束刮涂：手指抬起或触摸取消时调用
     */
    private void endScratch() {
        // A second up or cancel without a new down does not send onScratchEnd again; the path is
        // kept until the next startScratch resets it.
        if (!scratching) {
            return;
        }

        scratching = false;

        if (scratchListener != null) {
            scratchListener.onScratchEnd();
        }
    }

    /**
     * 初始化绘图工具：配置画笔属性
     *
     * <p>关键设置说明：
     * - PorterDuff.Mode.CLEAR：产生擦除效果（alpha置0）
     * - Paint.Style.STROKE：绘制线条而非填充
     * - setAntiAlias(true)：启用抗锯齿使边缘平滑
     * - setDither(true)：高质量抖动，提升渐变质量
     * </p>
     */
    private void initPaint() {
        // With a software layer the view renders into an off-screen software bitmap instead of
        // through hardware acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // 创建擦除画笔
        erasePaint = new Paint();
        // Under CLEAR the paint's color and alpha do not matter: every pixel the stroke covers
        // becomes fully transparent.
        erasePaint.setAlpha(0);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        // The starting width is the field's default of 60 px. Round caps and joins make stroke
        // ends and corners circular rather than square.
        erasePaint.setStrokeWidth(strokeWidth);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setAntiAlias(true);
        erasePaint.setDither(true);

        scratchPath = new Path();
    }



    public int getMaskColor() {
        return maskColor;
    }

    /**
     * 获取当前刮涂进度
     *
     * @return 刮涂进度 0.0f ~ 1.0f
     */
    public float getScratchProgress() {
        // Each call runs a full sampling pass; the value is not cached.
        return calculateProgress();
    }

    // ==================== View 生命周期方法 ====================

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        // The background is drawn first and the mask on top, both unscaled at the origin. With the
        // default mask alpha of 0x80, the background is partly visible even where nothing is
        // scratched.
        super.onDraw(canvas);

        // 绘制背景图片（真正是背景的内容，用户刮除区域可见）
        if (backgroundImage != null) {
            canvas.drawBitmap(backgroundImage, 0, 0, null);
        }

        // 绘制遮罩层（顶部覆盖，用户滑动擦除的区域）
        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 创建遮罩层Bitmap
        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A new mask is created on every size change, so scratched areas are lost whenever the
        // view is resized.
        maskCanvas = new Canvas(maskBitmap);

        // On the fresh, fully transparent bitmap this leaves every pixel exactly maskColor.
        maskCanvas.drawColor(maskColor);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stopping the parent from intercepting keeps a scrolling container from
                    // taking over the drag. It is requested again on each move.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                startScratch(x, y);
                // Returning true for ACTION_DOWN is what makes the view receive the following move
                // and up events.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                continueScratch(x, y);
                // Only moves change the mask, so a down needs no redraw.
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endScratch();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * 设置背景图片（真正的背景，非遮罩层）
     *
     * <p>背景图片绘制在左上角，遮罩区域被刮除后才能看到</p>
     *
     * @param image 背景图片Bitmap
     */
    public void setBackgroundImage(Bitmap image) {
        // The reference is stored as given and drawn at its own size from the top-left. Passing
        // null leaves only the mask drawn.
        backgroundImage = image;
        invalidate();
    }

    /**
     * 设置遮罩层颜色
     *
     * <p>该颜色会绘制到整个遮罩Bitmap上</p>
     *
     * @param color ARGB颜色值，例如：
     *             - 0xFF000000：完全黑色遮罩
     *             - 0x80CCCCCC：半透明灰色遮罩
     *             - 0x00FF0000：完全透明遮罩（不推荐）
     */
    public void setMaskColor(int color) {
        maskColor = color;
        if (maskCanvas != null) {
            // drawColor(int) composites the color over the current mask, so already-cleared areas
            // take the new color. Uncleared areas blend it over the old one, unlike the SRC
            // replacement in resetMask. Before layout only the field changes, and onSizeChanged
            // applies it.
            maskCanvas.drawColor(color);
            invalidate();
        }
    }

    /**
     * 设置刮涂进度回调监听器
     *
     * @param listener 回调实例，处理开始、进度、结束事件
     */
    public void setOnScratchListener(ScratchListener listener) {
        // Callbacks run synchronously inside touch handling on the UI thread; null turns them off.
        scratchListener = listener;
    }

    /**
     * 设置刮涂笔触宽度
     *
     * @param width 笔触宽度（像素）
     * <p>值越大刮除范围越大</p>
     */
    public void setStrokeWidth(int width) {
        strokeWidth = width;
        // Because continueScratch redraws the whole path, the new width also applies to the
        // current gesture's earlier points on its next move.
        erasePaint.setStrokeWidth(width);
    }

    public boolean isScratchComplete() {
        return calculateProgress() >= 0.7f;
    }

    public void resetMask() {
        if (maskCanvas != null) {
            // The mask is replaced with maskColor, discarding any scratched areas.
            maskCanvas.drawColor(maskColor, PorterDuff.Mode.SRC);
        }
        // Clearing the path and flag stops old strokes from being redrawn and makes moves ignored
        // until a new down. Without a mask only this state is reset.
        scratchPath.reset();
        scratching = false;
        invalidate();
    }

    /**
     * 刮涂事件回调接口
     *
     * <h2>方法调用时机：</h2>
     * <ul>
     *   <li><b>onScratchStart()</b>：手指按下时</li>
     *   <li><b>onScratchProgress()</b>：每次滑动时更新刮涂进度</li>
     *   <li><b>onScratchComplete()</b>：滑动时刮涂进度不低于70%时</li>
     *   <li><b>onScratchEnd()</b>：用户抬起手指或触摸取消时</li>
     * </ul>
     */
    public interface ScratchListener {

        /**
         * 刮涂开始事件
         *
         * <p>每次手指按下时触发，可用于：
         * - 播放刮涂音效
         * - 启动动画或提示信息
         * - 记录刮涂开始时间
         * </p>
         */
        void onScratchStart();

        /**
         * 刮涂进度更新事件（高频回调，建议避免重逻辑）
         *
         * <p>该方法在用户每次滑动时调用，可用于：
         * - 更新进度条显示
         * - 实时比例渲染
         * - 根据进度改变提示文本
         * </p>
         * <p><b>注意：</b>该方法调用频率高，应避免进行耗时操作</p>
         *
         * @param progress 刮涂进度 0.0f ~ 1.0f
         *                - 0.0f：未刮除任何区域
         *                - 0.5f：刮除了一半的区域
         *                - 1.0f：完全刮除
         */
        void onScratchProgress(float progress);

        /**
         * 刮除完成事件
         *
         * <p>刮涂进度达到完成阈值（70%）后，每次滑动都会触发，可用于：
         * - 显示奖品领取对话框
         * - 播放庆祝动画或音效
         * - 提交奖品领取数据
         * </p>
         * <p><b>触发条件：</b>需刮除遮罩层像素的70%以上</p>
         */
        void onScratchComplete();

        /**
         * 刮涂结束事件
         *
         * <p>用户抬起手指或触摸取消时触发，可用于：
         * - 结束特效或关闭动画
         * - 隐藏刮涂引导提示
         * - 统计刮涂数据
         * </p>
         */
        void onScratchEnd();
    }
}
