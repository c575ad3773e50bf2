/*
 * A bookshelf grid cell that draws either one book cover with its title and status lines, or a
 * folder showing up to maxBooks small covers in a two-by-two grid, with count badges, selection
 * icons and optional shadows. The cover and small-cover sizes live in static fields: the first
 * onMeasure that sees a nonzero width computes them once, and every instance then shares them.
 * Callers fill the books list through addBook, addBookToFront or setBook, and bindBook then builds
 * a BookCoverLayer for a position. loadBookCover gets the bitmap from the cache or the image
 * loader, and setLayerBitmap hands it to the layer and starts the shared ResetAnimation fade.
 * Folder transitions use three Animation subclasses that interpolate from/to fields into current
 * fields, which onDraw reads; the matching save or init method must set the from/to values before
 * the animation starts. Exposure events are sent once the attached view is on screen.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorCollector;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorTracker;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.bookshelf.item.BookSource;
import com.torbedor.iReader.bookshelf.manager.BookshelfMarkManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfStateManager;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import listener.OnAnimateEndListener;
import listener.OnAnimateStartListener;
import listener.OnBookClickListener;
import listener.StateListener;

import java.util.ArrayList;

import org.json.JSONObject;

// 书架封面视图
@SuppressLint("AppCompatCustomView") public class BookImageView extends ImageView {

    /**
     * Exposure data read by onAttachedToWindow; while it is null or has an empty item id, no
     * exposure is reported.
     */
    private BookEvent bookEvent;//书籍信息

    public static final int POSITION_MAIN = 10; // 封面
    public static final int POSITION_TOP_LEFT = 0; // 封面左上角
    public static final int POSITION_TOP_RIGHT = 1; // 封面右上角
    public static final int POSITION_BOTTOM_LEFT = 2; // 封面左下角
    public static final int POSITION_BOTTOM_RIGHT = 3; // 封面右下角
    public static final int OFFSET_ZERO_X = 0; // 封面x坐标
    public static final int OFFSET_ZERO_Y = 0; // 封面y坐标
    /**
     * These pixel sizes are converted from dp once, at class load, using the application context,
     * so they follow the density at that moment and every instance shares them.
     */
    public static int cornerRadius = Util.dipToPixel2(APP.getAppContext(), 6); // 封面角圆角半径
    public static int topPadding = Util.dipToPixel2(APP.getAppContext(), 0); // 封面y轴偏移量
    public static final int shadowLeftWidth = Util.dipToPixel2(APP.getAppContext(), 5); // 封面左右阴影宽度
    public static final int shadowTopHeight = Util.dipToPixel2(APP.getAppContext(), 5); // 封面阴影顶部高度
    public static final int shadowBottomHeight = Util.dipToPixel2(APP.getAppContext(), 10); // 封面阴影底部高度
    public static final int leftPadding = Util.dipToPixel2(APP.getAppContext(), 10); // 封面左侧偏移量
    public static final int rightPadding = leftPadding; // 封面右侧偏移量
    public static final int topMargin = Util.dipToPixel2(APP.getAppContext(), 8); // 封面顶部偏移量
    public static final int bottomMargin = topMargin; // 封面底部偏移量
    public static final int shadowOffset = Util.dipToPixel2(APP.getAppContext(), 5);
    public static final int layerPadding = Util.dipToPixel2(APP.getAppContext(), 3); // 文件夹内小封面边距
    public static final int layerPaddingAlt = layerPadding; // 文件夹内小封面边距
    public static int layerTopOffset = Util.dipToPixel2(APP.getAppContext(), 4); // 文件夹内小封面顶部偏移量
    public static int layerTopOffsetAlt = layerTopOffset; // 文件夹内小封面顶部偏移量
    public static final int innerInsetRight = Util.dipToPixel2(APP.getAppContext(), 3);
    public static final int innerInsetLeft = Util.dipToPixel2(APP.getAppContext(), 3);
    public static final int innerInsetTop = Util.dipToPixel2(APP.getAppContext(), 4);
    public static final int innerInsetBottom = Util.dipToPixel2(APP.getAppContext(), 4);
    public static final int layerOffsetX = Util.dipToPixel2(APP.getAppContext(), 0);
    public static final int layerOffsetY = Util.dipToPixel2(APP.getAppContext(), 0);
    public static final int badgeInset = Util.dipToPixel2(APP.getAppContext(), 4); // 角标边距
    /**
     * Each of these -1 sizes is filled in by the first onMeasure that gets a nonzero width. Until
     * then they stay -1: the constructors' starting bounds pick up -1, and the loader request
     * sizes substitute 0.
     */
    public static int layerWidth = -1; // 文件夹内小封面宽度
    public static int layerHeight = -1; // 文件夹内小封面高度
    public static int coverWidth = -1; // 封面宽度
    public static int coverHeight = -1; // 封面高度
    public static int measuredWidth = -1; // 视图宽度
    public static int measuredHeight = -1; // 视图高度
    public static int halfWidth = -1; // 视图宽度的一半
    public static int layerCenterX = -1; // 左侧小封面中心x坐标
    /**
     * A starting value only: onMeasure replaces it with layerWidth / coverWidth, the factor
     * initStartBounds uses to shrink the main cover down to small-cover size.
     */
    public static float scaleRatio = 0.4022f; // 小封面与封面的宽度比例
    /**
     * Once-only flag for onMeasure. While it is -1, the next nonzero width recomputes every static
     * size; afterwards it holds the measured height, and later measures reuse the stored sizes.
     */
    public static int sizeInitialized = -1; // 尺寸计算完成后的视图高度
    public static int coverTopStatic = -1;
    public static int placeholderSizeStatic = -1;
    public static int coverBottomStatic = -1;
    /**
     * Vertical shift applied to the whole canvas at the start of onDraw through getOffsetY; the
     * first measure sets it to topPadding.
     */
    public static int offsetY = -1; // 绘制时的y轴偏移量
    public static final int titleHeight = Util.dipToPixel2(APP.getAppContext(), 30); // 标题高度
    public static final int readStatusHeight = Util.dipToPixel2(APP.getAppContext(), 15); // 阅读状态标签高度
    public static final int labelGapTop = Util.dipToPixel2(APP.getAppContext(), 4);
    public static final int labelGapBottom = Util.dipToPixel2(APP.getAppContext(), 8);
    /**
     * Worked in dp: 30 + 15 + 4 + 8 = 57 dp is reserved below the cover for the title, the status
     * line and their gaps.
     */
    public static final int titleAreaHeight = titleHeight + readStatusHeight + labelGapTop + labelGapBottom; // 标题区域高度
    /**
     * Evaluated once at class load with the value topPadding had then, so later changes to the
     * non-final topPadding do not reach it; getMeasuredHeightBase adds coverHeight to this.
     */
    public static final int measuredBaseHeight = topPadding + topMargin + bottomMargin + titleAreaHeight;

    /**
     * Padding that sizes the hit area onDraw places at the cover's lower right; isInTouchArea
     * tests touchRect only in folder mode with a status other than Normal.
     */
    private int touchPadding; // 点击内边距
    private Rect touchRect; // 点击图片矩形

    /**
     * Cap used by addBook and addBookToFront, one book for each small-cover slot.
     */
    public static int maxBooks = 4; // 文件夹内最多显示的书籍数量
    protected RectF rectF; // 矩形
    protected Paint paint; // 画笔

    private Bitmap shaderLeft; // 封面阴影左侧
    private Bitmap shaderRight; // 封面阴影右侧
    private Bitmap shaderTop; // 封面阴影顶部
    private Bitmap shaderBottom; // 封面阴影底部
    private Bitmap folderBgBitmap; // 文件夹背景

    private Rect shadowRect; // 阴影矩形

    /**
     * Interpolated time of the running ResetAnimation, from 0 to 1; applyAnimationOffsets adds it
     * to each layer's start offset.
     */
    public float animationProgress;// 动画进度

    private int folderBgColor; // 文件夹背景颜色
    private int folderBgColorAlt; // 文件夹背景颜色

    public boolean isAnimating; // 是否动画
    /**
     * In folder mode, true makes onDraw draw the small covers at their animated positions through
     * drawLayerByMode instead of the fixed grid.
     */
    public boolean drawSpecialLayer; // 是否按绘制模式绘制图层
    public boolean showBackground; // 是否显示背景
    /**
     * Outside folder mode, true draws the main cover at mainX, mainY and scale, as driven by
     * ScaleBoundsAnimation, instead of at its normal inset.
     */
    public boolean showMainOnly; // 是否绘制缩放中的主图

    /**
     * Created lazily by initColorFilter on the first press, then reused.
     */
    protected ColorMatrixColorFilter grayFilter; // 按下时的滤镜
    protected String itemId; // 书籍id
    protected OnAnimateStartListener onAnimateStartListener; // 绘制回调
    protected OnAnimateEndListener onAnimateEndListener; // 动画监听器
    protected StateListener stateListener; // 状态监听器
    /**
     * Values 1 to 4 give how many small covers drawLayerByMode draws, in reading order; any other
     * value draws none.
     */
    protected int drawMode; // 绘制模式
    /**
     * Layer coordinates come in three sets: start, end and current. saveLayerPositions and
     * initStartBounds fill the from and to sets, and FullAnimation or ScaleBoundsAnimation writes
     * the current set on every frame.
     */
    protected float fromMainX = 0;// 主图起始x坐标
    protected float fromTopLeftX = 0; // 左上角图层起始x坐标
    protected float fromMainY = 0;// 主图起始y坐标
    protected float fromTopLeftY = 0;// 左上角图层起始y坐标

    protected float fromTopRightX = 0; // 右上角图层起始x坐标
    protected float fromBottomLeftX = 0; // 左下角图层起始x坐标
    protected float fromBottomRightX = 0; // 右下角图层起始x坐标
    protected float fromTopRightY = 0; // 右上角图层起始y坐标
    protected float fromBottomLeftY = 0; // 左下角图层起始y坐标
    protected float fromBottomRightY = 0; // 右下角图层起始y坐标

    protected float toMainX = 0; // 主图目标x坐标
    protected float toMainY = 0; // 主图目标y坐标
    protected float toTopLeftX = 0; // 左上角图层目标x坐标
    protected float toTopRightX = 0; // 右上角图层目标x坐标
    protected float toBottomLeftX = 0; // 左下角图层目标x坐标
    protected float toBottomRightX = 0; // 右下角图层目标x坐标
    protected float toTopLeftY = 0; // 左上角图层目标y坐标
    protected float toTopRightY = 0; // 右上角图层目标y坐标
    protected float toBottomLeftY = 0; // 左下角图层目标y坐标
    protected float toBottomRightY = 0; // 右下角图层目标y坐标

    protected float mainX = 0; // 主图当前x坐标
    protected float topLeftX = 0; // 左上角图层当前x坐标
    protected float topRightX = 0; // 右上角图层当前x坐标
    protected float bottomLeftX = 0; // 左下角图层当前x坐标
    protected float bottomRightX = 0; // 右下角图层当前x坐标
    protected float mainY = 0; // 主图当前y坐标
    protected float topLeftY = 0; // 左上角图层当前y坐标
    protected float topRightY = 0; // 右上角图层当前y坐标
    protected float bottomLeftY = 0; // 左下角图层当前y坐标
    protected float bottomRightY = 0; // 右下角图层当前y坐标

    protected int folderCount = 0; // 文件夹数量
    protected FolderBadge folderBadge = null; // 文件夹图标

    protected final int badgeWidth = Util.dipToPixel2(getContext(), 32); // 文件夹图标宽度
    protected final int badgeHeight = Util.dipToPixel2(getContext(), 32); // 文件夹图标高度

    protected Rect clickRect = null; // 点击图片矩形

    protected float scale = 1.0f; // 封面主图缩放比例
    protected float fromScale = 1.0f; // 封面主图起始缩放比例
    protected float toScale = 1.0f; // 封面主图目标缩放比例

    /**
     * Rectangle and color of the background that drawBackground paints. saveFolderBounds or
     * resetBoundsWithPadding set the from and to edges and colors, and each of the three Animation
     * subclasses interpolates curLeft to curBottom and currentColor between them.
     */
    public float fromLeft;
    public float fromRight;
    public float fromTop;
    public float fromBottom;
    public float toLeft;
    public float toRight;
    public float toTop;
    public float toBottom;
    protected float curLeft;
    protected float curRight;
    protected float curTop;
    protected float curBottom;
    protected int fromColor;
    protected int toColor;
    protected int currentColor;

    /**
     * Scratch object that the badge drawing reuses to read the scale animation's matrix without
     * allocating on every frame.
     */
    protected Transformation transformation;
    /**
     * Field names and class names pair off differently: boundsAnimation holds a FullAnimation and
     * is run by startFullAnimation, while fullAnimation holds a BoundsAnimation and is run by
     * startBoundsAnimation.
     */
    protected FullAnimation boundsAnimation;
    protected ScaleBoundsAnimation scaleBoundsAnimation;
    protected BoundsAnimation fullAnimation;

    public boolean folderMode; // 文件夹模式

    /**
     * Insets of the single-book cover. They start at the static paddings, and in the shown code
     * only the continue-read guide animator changes them.
     */
    private int currentLeftPadding;
    private int currentRightPadding;
    private int currentTopMargin;
    private int currentBottomMargin;

    /**
     * Per-instance copies of derived positions. Every onMeasure refreshes them; they hold -1 until
     * the first measure.
     */
    public int coverTop;
    public int bookGap;
    public int coverBottom;
    protected Drawable placeholderDrawable;
    protected int badgeCount;
    protected int alphaValue;
    protected ScaleAnimation scaleAnimation;
    public CountBadge countBadge;
    protected ArrayList<BookItem2> books; // 书籍列表
    public BookCoverLayer mainLayer; // 封面主图
    public BookCoverLayer topLeftLayer; // 封面左上角
    public BookCoverLayer topRightLayer; // 封面右上角
    public BookCoverLayer bottomLeftLayer; // 封面左下角
    public BookCoverLayer bottomRightLayer; // 封面右下角
    /**
     * Text last passed to setReadStatusLabel. getReadHint compares it with the not-started status,
     * so that check only applies when the label was set before bindBook.
     */
    private String readStatus;

    public ImageStatus imageStatus; // 封面状态
    private TextLabel topLabel;
    private TextLabel bottomLabel;
    private TextLabel titleLabel;
    private boolean isTouchDown;// 是否触摸
    /**
     * Distance below the cover and its margins at which drawBottomLabel draws, 21 dp.
     */
    public int labelOffsetY;
    private OnBookClickListener bookClickListener;
    private ResetAnimation resetAnimation;
    /**
     * Start offsets for each layer's fade: index 0 is the main cover, and 1 to 4 are top-left,
     * top-right, bottom-left and bottom-right. A value of -1 marks a slot not started since the
     * last resetAnimationState.
     */
    private float[] layerOffsets;

    // 文件夹内小封面的行列坐标
    float column1X;
    /**
     * Every drawLayers pass fills these and saveLayerPositions reads them, so they stay 0 until
     * the folder grid has been drawn once.
     */
    float column2X;
    float row1Y;
    float row2Y;

    /**
     * Drives the selection mark: Edit draws the unselected icon, Selected draws the selected icon,
     * and Normal draws none. The status is also pushed to each layer before it draws.
     */
    public enum ImageStatus {
        Normal, // 正常
        Edit, // 编辑
        Selected // 选中
    }

    /**
     * All three constructors set the same starting values and end with init, which loads the
     * colors, paints, shadow bitmaps and text paint.
     */
    public BookImageView(Context context) {
        super(context);
        currentLeftPadding = leftPadding;
        currentRightPadding = rightPadding;
        currentTopMargin = topMargin;
        currentBottomMargin = bottomMargin;
        coverTop = -1;
        bookGap = -1;
        coverBottom = -1;
        placeholderDrawable = null;
        badgeCount = 0;
        alphaValue = 0x40;
        scaleAnimation = null;
        books = new ArrayList<>();
        imageStatus = ImageStatus.Normal;
        topLabel = new TextLabel();
        bottomLabel = new TextLabel();
        titleLabel = new TextLabel();
        isTouchDown = false;
        labelOffsetY = Util.dipToPixel2(21);
        // These bounds use the static coverWidth and coverHeight, which are still -1 if no
        // instance has been measured yet; saveFolderBounds and resetBoundsWithPadding later set
        // them again from the measured sizes.
        fromLeft = leftPadding;
        fromRight = leftPadding + coverWidth;
        fromTop = topMargin;
        fromBottom = topMargin + coverHeight;
        toLeft = 0;
        toRight = leftPadding + coverWidth + rightPadding;
        toTop = 0;
        toBottom = topMargin + coverHeight + bottomMargin;
        curLeft = 0;
        curRight = 0;
        curTop = 0;
        curBottom = 0;
        // init runs last, so folderBgColor and folderBgColorAlt are still 0 at this point; the
        // three color fields stay 0 until reset or a save/reset bounds method reassigns them.
        currentColor = fromColor = folderBgColor;
        toColor = folderBgColorAlt;
        currentColor = fromColor;
        transformation = new Transformation();
        boundsAnimation = new FullAnimation();
        scaleBoundsAnimation = new ScaleBoundsAnimation();
        fullAnimation = new BoundsAnimation();
        folderMode = false;
        resetAnimation = new ResetAnimation();
        // Every slot starts as not fading.
        layerOffsets = new float[]{ -1f, -1f, -1f, -1f, -1f };
        init(context);
    }

    public BookImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        currentLeftPadding = leftPadding;
        currentRightPadding = rightPadding;
        currentTopMargin = topMargin;
        currentBottomMargin = bottomMargin;
        coverTop = -1;
        bookGap = -1;
        coverBottom = -1;
        placeholderDrawable = null;
        badgeCount = 0;
        alphaValue = 0x40;
        scaleAnimation = null;
        books = new ArrayList<>();
        imageStatus = ImageStatus.Normal;
        topLabel = new TextLabel();
        bottomLabel = new TextLabel();
        titleLabel = new TextLabel();
        isTouchDown = false;
        labelOffsetY = Util.dipToPixel2(21);
        fromLeft = leftPadding;
        fromRight = leftPadding + coverWidth;
        fromTop = topMargin;
        fromBottom = topMargin + coverHeight;
        toLeft = 0;
        toRight = leftPadding + coverWidth + rightPadding;
        toTop = 0;
        toBottom = topMargin + coverHeight + bottomMargin;
        curLeft = 0;
        curRight = 0;
        curTop = 0;
        curBottom = 0;
        currentColor = fromColor = folderBgColor;
        toColor = folderBgColorAlt;
        currentColor = fromColor;
        transformation = new Transformation();
        boundsAnimation = new FullAnimation();
        scaleBoundsAnimation = new ScaleBoundsAnimation();
        fullAnimation = new BoundsAnimation();
        folderMode = false;
        resetAnimation = new ResetAnimation();
        layerOffsets = new float[]{ -1f, -1f, -1f, -1f, -1f };
        init(context);
    }

    public BookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentLeftPadding = leftPadding;
        currentRightPadding = rightPadding;
        currentTopMargin = topMargin;
        currentBottomMargin = bottomMargin;
        coverTop = -1;
        bookGap = -1;
        coverBottom = -1;
        placeholderDrawable = null;
        badgeCount = 0;
        alphaValue = 0x40;
        scaleAnimation = null;
        books = new ArrayList<>();
        imageStatus = ImageStatus.Normal;
        topLabel = new TextLabel();
        bottomLabel = new TextLabel();
        titleLabel = new TextLabel();
        isTouchDown = false;
        labelOffsetY = Util.dipToPixel2(21);
        fromLeft = leftPadding;
        fromRight = leftPadding + coverWidth;
        fromTop = topMargin;
        fromBottom = topMargin + coverHeight;
        toLeft = 0;
        toRight = leftPadding + coverWidth + rightPadding;
        toTop = 0;
        toBottom = topMargin + coverHeight + bottomMargin;
        curLeft = 0;
        curRight = 0;
        curTop = 0;
        curBottom = 0;
        currentColor = fromColor = folderBgColor;
        toColor = folderBgColorAlt;
        currentColor = fromColor;
        transformation = new Transformation();
        boundsAnimation = new FullAnimation();
        scaleBoundsAnimation = new ScaleBoundsAnimation();
        fullAnimation = new BoundsAnimation();
        folderMode = false;
        resetAnimation = new ResetAnimation();
        layerOffsets = new float[]{ -1f, -1f, -1f, -1f, -1f };
        init(context);
    }

    /**
     * 是否总是绘制封面底部阴影，子类可重写
     */
    protected boolean isOverlayEnabled() {
        return false;
    }

    /**
     * Example: measuredHeight 400 and coverTop 220 give a gap of 180 px. coverTop must already be
     * computed, which onMeasure does first.
     */
    private int getBookGap() {
        return measuredHeight - coverTop;
    }

    private int getCoverBottom() {
        // Sums topMargin, the inner top inset, layerTopOffset twice, layerTopOffsetAlt and
        // topPadding, then adds half a small cover; with layerHeight 124, the last term is 62.
        return topMargin + layerTopOffset + innerInsetTop + layerTopOffset + layerTopOffsetAlt + topPadding + (layerHeight >> 1);
    }

    /**
     * A shift binds more loosely than addition, so the whole sum in the parentheses is halved. At
     * density 1, 8 + 8 + 320 + 57 = 393 shifts to 196, and topPadding is then added.
     */
    private int getCoverTop() {
        // 高度 = 上边距 + 下边距 + 封面高度 + 标题高度
        return topPadding + (topMargin + bottomMargin + coverHeight + titleAreaHeight >> 1);
    }

    /**
     * Builds the short hint drawn on the main cover about when the book was last read or listened
     * to, or returns null. Each early return rules out one case: the A/B check must match, only
     * POSITION_MAIN with posNumber 0 qualifies, and an empty or non-positive lastReadTime or a
     * not-started status gives no hint.
     */
    private String getReadHint(BookItem2 entityBook, int index) {
        if (!ABTestUtil.isContinueReadButtonMatch("test2")) {
            return null;
        }
        if (index != POSITION_MAIN) {
            return null;
        }
        if (entityBook.getPosNumber() != 0) {
            return null;
        }
        if (TextUtils.isEmpty(entityBook.lastReadTime)) {
            return null;
        }
        if (!TextUtils.isEmpty(readStatus) && readStatus.equals("未开始阅读")) {
            return null;
        }
        // lastReadTime is parsed as epoch milliseconds; a non-numeric string throws
        // NumberFormatException out of this method.
        long lastReadTime = Long.parseLong(entityBook.lastReadTime);
        if (lastReadTime <= 0L) {
            return null;
        }
        long todayStart = DATE.getTodayStartTime();
        // 听书类型
        int listenType;
        // bookType 26 or 27 selects the listening wording, and any other type the reading wording;
        // listening books with fromSD set get no hint.
        if (entityBook.bookType != 26 && entityBook.bookType != 27) {
            listenType = 0;
        } else {
            listenType = 1;
        }
        if (listenType != 0 && entityBook.fromSD) {
            return null;
        }
        // Time windows are counted back from the start of today in days of 86400000 ms. Example: a
        // read 30 hours before todayStart misses the first two limits but falls within two days,
        // so the third pair applies; anything older gets the generic resume wording.
        if (lastReadTime > todayStart) {
            return listenType != 0 ? "今天听过" : "今天读过";
        }
        if (lastReadTime > todayStart - 86400000L) {
            return listenType != 0 ? "昨天听过" : "昨天读过";
        }
        if (lastReadTime > todayStart - 86400000L * 2L) {
            return listenType != 0 ? "前天听过" : "前天读过";
        }
        return listenType != 0 ? "继续播放" : "继续阅读";
    }

    /**
     * Maps a POSITION_* index to its layer. A new book starts the shared fade for that layer's
     * slot in layerOffsets (main is slot 0, the corners 1 to 4); otherwise the layer is shown
     * fully at once. Missing layers and unknown indexes are ignored.
     */
    private void showLayer(int index, boolean isNewBook) {
        switch (index) {
            case POSITION_TOP_LEFT:
                if (topLeftLayer != null) {
                    if (isNewBook) {
                        startLayerAnimation(resetAnimation, 1);
                    } else {
                        topLeftLayer.showProgress = 1.0f;
                    }
                }
                break;
            case POSITION_TOP_RIGHT:
                if (topRightLayer != null) {
                    if (isNewBook) {
                        startLayerAnimation(resetAnimation, 2);
                    } else {
                        topRightLayer.showProgress = 1.0f;
                    }
                }
                break;
            case POSITION_BOTTOM_LEFT:
                if (bottomLeftLayer != null) {
                    if (isNewBook) {
                        startLayerAnimation(resetAnimation, 3);
                    } else {
                        bottomLeftLayer.showProgress = 1.0f;
                    }
                }
                break;
            case POSITION_BOTTOM_RIGHT:
                if (bottomRightLayer != null) {
                    if (isNewBook) {
                        startLayerAnimation(resetAnimation, 4);
                    } else {
                        bottomRightLayer.showProgress = 1.0f;
                    }
                }
                break;
            case POSITION_MAIN:
                // 封面逻辑
                if (mainLayer != null) {
                    if (isNewBook) {
                        startLayerAnimation(resetAnimation, 0);
                    } else {
                        mainLayer.showProgress = 1.0f;
                    }
                }
                break;
        }
    }

    /**
     * 获取封面宽度
     *
     * @return
     */
    private int getCoverWidth() {
        return coverWidth;
    }

    /**
     * Fetches only the shadow bitmaps that are still null, so drawShaders has all four requested
     * before it draws them.
     */
    private void loadShaders() {
        if (shaderLeft == null) {
            shaderLeft = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_left);
        }
        if (shaderRight == null) {
            shaderRight = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_right);
        }
        if (shaderTop == null) {
            shaderTop = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_top);
        }
        if (shaderBottom == null) {
            shaderBottom = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.bookshelf_shader_bottom);
        }
    }

    /**
     * Sends a get_Item event with the book's id, position number, style, show location and source;
     * content is added only when it is non-empty. Any exception from building or sending the JSON
     * is swallowed, so tracking cannot break the attach flow.
     */
    private void trackExpose(BookEvent bookEvent) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("item_type", "book");
            jsonObject.put("item_id", bookEvent.getItemId());
            jsonObject.put("content_number", bookEvent.getPosNumber());
            jsonObject.put("content_style", bookEvent.getContentStyle());
            jsonObject.put("position", bookEvent.getShowLocation());
            jsonObject.put("book_source", bookEvent.getBookSource());
            if (!TextUtils.isEmpty(bookEvent.getContent())) {
                jsonObject.put("content", bookEvent.getContent());
            }
            MineRely.sensorsTrack("get_Item", jsonObject);
        } catch (Exception ignored) {
        }
    }

    /**
     * Created on the first guide run and reused for later runs.
     */
    protected ValueAnimator continueReadAnimator; // 继续阅读动画

    /**
     * 开始继续阅读引导动画
     */
    public void startContinueReadGuide() {
        // Built once: the values go 0 → 5 dp → 0 → 5 dp → 0 over 1200 ms after a 1000 ms delay,
        // giving two pulses. On later calls, a running pulse is cancelled before start plays it
        // again.
        if (continueReadAnimator == null) {
            continueReadAnimator = ValueAnimator.ofInt(0, Util
                    .dipToPixel2(5), 0, Util.dipToPixel2(5), 0);
            continueReadAnimator.setDuration(1200);
            continueReadAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    final int currentValue = (int) animator.getAnimatedValue();
                    final int width = getWidth();
                    // Each value shrinks the cover's insets and so enlarges the cover. Example at
                    // 3x density: the base inset of 30 px minus a value of 15 px gives 15 px, so a
                    // 300 px view gets a 270 px wide, 360 px tall cover (width * 4 / 3).
                    currentLeftPadding = Util.dipToPixel2(APP.getAppContext(), 10) - currentValue;
                    currentRightPadding = currentLeftPadding;
                    currentTopMargin = Util.dipToPixel2(APP.getAppContext(), 8) - currentValue;
                    currentBottomMargin = currentTopMargin;
                    final int workableWidth = width - currentLeftPadding - currentRightPadding;
                    final int workableHeight = workableWidth * 4 / 3;
                    if (BookImageView.this.mainLayer != null) {
                        BookImageView.this.mainLayer.setCoverBounds(0, 0, workableWidth, workableHeight);
                    }
                    BookImageView.this.postInvalidateView();
                }
            });
            continueReadAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Persists that the guide has run; loadBookCover does not start it again once
                    // this flag is set. ValueAnimator.cancel also delivers onAnimationEnd, so a
                    // cancelled pulse sets the flag too.
                    SPHelper.getInstance().setBoolean("sp_bookshelf_continue_read_guide", true);
                }
            });
            continueReadAnimator.setStartDelay(1000);
        } else if (continueReadAnimator.isRunning()) {
            continueReadAnimator.cancel();
        }
        continueReadAnimator.start();
    }

    /**
     * Null until the first onMeasure, so isTouchOnCover can only be used after the view has been
     * measured.
     */
    protected Rect getClickRect() {
        return clickRect;
    }

    /**
     * Moves the four small covers from their from positions to their to positions and eases the
     * background bounds and color. It reports 1 at start and 2 at end through
     * onAnimateEndListener.
     */
    protected class FullAnimation extends Animation {

        public FullAnimation() {
            super();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Each value is from + (to - from) * t. Example: fromTopLeftX 40 and toTopLeftX 140 at
            // t = 0.25 give 65.
            topLeftX = fromTopLeftX + (toTopLeftX - fromTopLeftX) * interpolatedTime;
            topRightX = fromTopRightX + (toTopRightX - fromTopRightX) * interpolatedTime;
            bottomLeftX = fromBottomLeftX + (toBottomLeftX - fromBottomLeftX) * interpolatedTime;
            bottomRightX = fromBottomRightX + (toBottomRightX - fromBottomRightX) * interpolatedTime;

            topLeftY = fromTopLeftY + (toTopLeftY - fromTopLeftY) * interpolatedTime;
            topRightY = fromTopRightY + (toTopRightY - fromTopRightY) * interpolatedTime;
            bottomLeftY = fromBottomLeftY + (toBottomLeftY - fromBottomLeftY) * interpolatedTime;
            bottomRightY = fromBottomRightY + (toBottomRightY - fromBottomRightY) * interpolatedTime;

            curLeft = fromLeft + (toLeft - fromLeft) * interpolatedTime;
            curRight = fromRight + (toRight - fromRight) * interpolatedTime;
            curTop = fromTop + (toTop - fromTop) * interpolatedTime;
            curBottom = fromBottom + (toBottom - fromBottom) * interpolatedTime;

            currentColor = Util.getColor(interpolatedTime, fromColor, toColor);
            // Schedules the redraw that reads these current fields.
            postInvalidateView();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The interpolator and listener are set in initialize, which the framework calls when
            // the animation starts on this view, so both are in place before the first frame.
            setInterpolator(new AccelerateDecelerateInterpolator());
            setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    OnAnimateEndListener listener = BookImageView.this.onAnimateEndListener;
                    if (listener != null) {
                        listener.onAnimate(2);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    OnAnimateEndListener listener = BookImageView.this.onAnimateEndListener;
                    if (listener != null) {
                        listener.onAnimate(1);
                    }
                }
            });
        }
    }

    public void startScaleBoundsAnimation(long duration) {
        scaleBoundsAnimation.setDuration(duration);
        startAnimation(scaleBoundsAnimation);
    }

    /**
     * Moves and scales the main cover (mainX, mainY, scale) together with the background bounds
     * and color; drawScaledMainLayer reads these values when showMainOnly is set.
     */
    protected class ScaleBoundsAnimation extends Animation {

        public ScaleBoundsAnimation() {
            super();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            mainX = fromMainX + (toMainX - fromMainX) * interpolatedTime;
            mainY = fromMainY + (toMainY - fromMainY) * interpolatedTime;
            // With fromScale 1 and toScale 0.3875, halfway through (t = 0.5) the cover draws at 1
            // + (0.3875 - 1) * 0.5 = 0.69375 of its size.
            scale = fromScale + (toScale - fromScale) * interpolatedTime;

            curLeft = fromLeft + (toLeft - fromLeft) * interpolatedTime;
            curRight = fromRight + (toRight - fromRight) * interpolatedTime;
            curTop = fromTop + (toTop - fromTop) * interpolatedTime;
            curBottom = fromBottom + (toBottom - fromBottom) * interpolatedTime;

            currentColor = Util.getColor(interpolatedTime, fromColor, toColor);
            postInvalidateView();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setInterpolator(new AccelerateDecelerateInterpolator());
            setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    OnAnimateEndListener listener = BookImageView.this.onAnimateEndListener;
                    if (listener != null) {
                        listener.onAnimate(2);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    OnAnimateEndListener listener = BookImageView.this.onAnimateEndListener;
                    if (listener != null) {
                        listener.onAnimate(1);
                    }
                }
            });
        }
    }

    /**
     * Eases only the background rectangle and color, and reports start (1) and end (2) through
     * stateListener instead of onAnimateEndListener.
     */
    protected class BoundsAnimation extends Animation {

        public BoundsAnimation() {
            super();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            curLeft = fromLeft + (toLeft - fromLeft) * interpolatedTime;
            curRight = fromRight + (toRight - fromRight) * interpolatedTime;
            curTop = fromTop + (toTop - fromTop) * interpolatedTime;
            curBottom = fromBottom + (toBottom - fromBottom) * interpolatedTime;

            currentColor = Util.getColor(interpolatedTime, fromColor, toColor);
            postInvalidateView();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            setInterpolator(new AccelerateDecelerateInterpolator());
            setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    StateListener listener = BookImageView.this.stateListener;
                    if (listener != null) {
                        listener.onStateChanged(2);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    StateListener listener = BookImageView.this.stateListener;
                    if (listener != null) {
                        listener.onStateChanged(1);
                    }
                }
            });
        }
    }

    public ImageStatus getImageStatus() {
        return imageStatus;
    }

    /**
     * No upper cap here; drawBadge shows 99+ from 100 on.
     */
    public void incrementBadgeCount() {
        badgeCount += 1;
    }

    public void decrementBadgeCount() {
        // Clamps at zero, so decrementing from 0 leaves 0.
        if (--badgeCount < 0) {
            badgeCount = 0;
        }
    }

    protected final void initColorFilter() {
        if (grayFilter != null) {
            return;
        }
        // Each RGB channel is multiplied by 0.8 and given a small constant offset, while alpha
        // stays as it is; this dims the cover as press feedback.
        ColorMatrix cm = new ColorMatrix();//创建颜色矩阵实例
        cm.set(new float[]{
                0.8f, 0, 0, 0, 0.7f,
                0, 0.8f, 0, 0, 0.7f,
                0, 0, 0.8f, 0, 0.7f,
                0, 0, 0, 1, 0});
        grayFilter = new ColorMatrixColorFilter(cm);//矩阵的作用就是对图像中的各个像素点进行替换
    }

    protected void init(Context context) {
        // Both background colors come from the same resource, so the animations interpolate
        // between equal colors unless a field is reassigned.
        folderBgColor = getResources().getColor(R.color.bookview_folder_bg);
        folderBgColorAlt = getResources().getColor(R.color.bookview_folder_bg);
        rectF = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);// 填充
        paint.setColor(folderBgColor);
        shaderLeft = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_left);
        shaderRight = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_right);
        shaderTop = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_top);
        shaderBottom = VolleyLoader.getInstance().get(context, R.drawable.bookshelf_shader_bottom);
        folderBgBitmap = VolleyLoader.getInstance().get(context, R.drawable.book_folder_bg);

        shadowRect = new Rect();
        touchRect = new Rect();
        // Hit-area padding of 40 dp, converted with the resources-based helper.
        touchPadding = Util.dipToPixel(getResources(), 40);

        textPaint = new TextPaint();
        textPaint.setTextSize(Util.dipToPixel2(getContext(), 13));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
    }

    /**
     * 封面图布局
     */
    protected void layoutLayers() {
        // Resizes each existing layer to the current static sizes. onMeasure calls this on every
        // pass, so layers created before the first measure, with -1 sizes, get real bounds.
        if (mainLayer != null) {
            mainLayer.setCoverBounds(OFFSET_ZERO_X, OFFSET_ZERO_Y, coverWidth, coverHeight);
        }
        if (topLeftLayer != null) {
            topLeftLayer.setCoverBounds(OFFSET_ZERO_X, OFFSET_ZERO_Y, layerWidth, layerHeight);
        }
        if (topRightLayer != null) {
            topRightLayer.setCoverBounds(OFFSET_ZERO_X, OFFSET_ZERO_Y, layerWidth, layerHeight);
        }
        if (bottomLeftLayer != null) {
            bottomLeftLayer.setCoverBounds(OFFSET_ZERO_X, OFFSET_ZERO_Y, layerWidth, layerHeight);
        }
        if (bottomRightLayer != null) {
            bottomRightLayer.setCoverBounds(OFFSET_ZERO_X, OFFSET_ZERO_Y, layerWidth, layerHeight);
        }
    }

    /**
     * Example: with [A, B, C, D] and new book E, D is dropped and the list becomes [E, A, B, C]. A
     * full list that already contains the book returns false; below the cap, the book goes to the
     * front without a duplicate check.
     */
    public boolean addBookToFront(BookItem2 entityBook) {
        if (books.size() == maxBooks && !books.contains(entityBook)) {
            books.remove(maxBooks - 1);
            books.add(0, entityBook);
            return true;
        }
        if (books.size() < maxBooks) {
            books.add(0, entityBook);
            return true;
        }
        return false;
    }

    public boolean isInTouchArea(int x, int y) {
        if (folderMode && touchRect != null && imageStatus != ImageStatus.Normal) {
            // Tests the hit area that onDraw last positioned; it returns false outside folder
            // mode, in Normal status, or before touchRect exists.
            return touchRect.contains(x, y);
        }
        return false;
    }

    protected boolean isTouchOnCover(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        return getClickRect().contains(x, y);
    }

    protected void loadCover(BookItem2 bookItem, int index) {
        // Requests the cover URL with coverPath as the cache key, sized to the cover, or 0 while
        // sizes are unknown, and passes the index through; errors are ignored.
        VolleyLoader.getInstance()
                .get(this, BookshelfSyncManager.getCoverUrl(bookItem.bookType, bookItem.bookId), bookItem.coverPath,
                        new ImageListener() {

                            @Override
                            public void onErrorResponse(ErrorVolley error) {
                            }

                            @Override
                            public void onResponse(ImageContainer response, boolean isImmediate) {
                                // Before a bitmap is applied, the response's cache key must equal
                                // the coverPath of the book now bound at this index, so a response
                                // arriving after the view was rebound to another book is dropped.
                                // The main index looks up book 0.
                                if (!BitmapUtil.isInvalid(response.mBitmap)) {
                                    BookItem2 item;
                                    if (index == POSITION_MAIN) {
                                        item = getBook(0);
                                    } else {
                                        item = getBook(index);
                                    }
                                    if ((response != null) && (response.mCacheKey != null) && (item != null) && response.mCacheKey.equals(item.coverPath) && !BitmapUtil.isInvalid(response.mBitmap)) {
                                        setLayerBitmap(index, response.mBitmap, true);
                                    }
                                } else if (bookItem.bookId == 0 && bookItem.bookType == 5) {
                                    // An unusable bitmap for a book with bookId 0 and bookType 5
                                    // falls back to a bundled drawable, shown without the fade.
                                    setLayerBitmap(index, BitmapFactory.decodeResource(APP.getResources(), R.drawable.ic_bookshelf_cover_epub), false);
                                }
                            }
                        },
                        (coverWidth == -1) ? 0: coverWidth,
                        (coverHeight == -1) ? 0: coverHeight,
                        index);
    }

    public void postInvalidateView() {
        // Schedules a redraw on the next animation frame; this can be called from threads other
        // than the UI thread.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * setBook calls this before reset, so the layers are paused before the corner ones are
     * dropped.
     */
    public void pauseLayers() {
        if (mainLayer != null) {
            mainLayer.pause();
        }
        if (bottomLeftLayer != null) {
            bottomLeftLayer.pause();
        }
        if (bottomRightLayer != null) {
            bottomRightLayer.pause();
        }
        if (topLeftLayer != null) {
            topLeftLayer.pause();
        }
        if (topRightLayer != null) {
            topRightLayer.pause();
        }
    }

    public void resetAnimationState() {
        // Marks every slot as not started and zeroes the progress; applyAnimationOffsets changes
        // nothing until startLayerAnimation runs again.
        for (int i = 0; i < layerOffsets.length; i++) {
            layerOffsets[i] = -1;
        }
        animationProgress = 0;
    }

    public void startScaleAnimation(float fromX, float toX, float fromY, float toY, float fromAlpha, float toAlpha, Runnable end) {

        // Only creates the 200 ms scale animation and its listener; nothing starts here.
        // drawSelectIcon and drawFolderBadge stamp its start time on the first frame that uses it
        // and sample it on each frame, so its callbacks fire from inside those draw calls.
        scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY);

        scaleAnimation.setDuration(200);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                LOG.E("BookShelf", "animation onAnimationEnd");
                // Posting moves the end runnable out of the draw pass that detected the end, so
                // that runnable can replace scaleAnimation without doing it in the middle of
                // drawing.
                BookImageView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (end != null) {
                            end.run();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                LOG.E("BookShelf", "animation Repeat");
            }

            @Override
            public void onAnimationStart(Animation animation) {
                LOG.E("BookShelf", "animation onAnimationStart");
            }
        });
        invalidate();
    }

    public void setDrawMode(int position) {
        drawMode = position;
    }

    /**
     * 添加书籍
     *
     * @param book 书籍
     * @return
     */
    public boolean addBook(BookItem2 book) {
        // 已经添加过或超出最大值返回false
        if (books.size() < maxBooks && !books.contains(book)) {
            books.add(book);
            return true;
        }
        return false;
    }

    public void setBottomLeftLayer(BookCoverLayer bottomLeftLayer2) {
        bottomLeftLayer = bottomLeftLayer2;
    }

    /**
     * 清除
     */
    public void reset() {
        // Clears the books, the four small-cover layers, the top and title labels, the background
        // bounds and colors, the animation and background flags, and the status. mainLayer and
        // bottomLabel are kept; setBook clears bottomLabel itself, and bindBook builds a new
        // mainLayer.
        books.clear();
        topLeftLayer = null;
        topRightLayer = null;
        bottomLeftLayer = null;
        bottomRightLayer = null;
        topLabel = null;
        titleLabel = null;
        curLeft = 0;
        curRight = 0;
        curTop = 0;
        curBottom = 0;
        fromColor = currentColor = folderBgColor;
        toColor = folderBgColorAlt;
        isAnimating = false;
        showBackground = false;
        imageStatus = ImageStatus.Normal;
    }

    public void setTopLeftLayer(BookCoverLayer topLeftLayer2) {
        topLeftLayer = topLeftLayer2;
    }

    protected void createLayer(Context context, int layer, String title, String readStatus, Bitmap bitmap, BookSource bookSource, boolean hasTxtFormatCloud, boolean hasTxtFormatUltraCloud, byte bookFrom,
                               int bookType, int cartoonType, int epubType, String bookDesc, boolean isFile, boolean fromSD,
                               boolean isQr, boolean isShop, boolean readMarkExist, boolean isCuPayUser, boolean limitFlag,
                               boolean isImportTask, String badgeInfo) {
        // The four corner positions get small-cover mode, a default size of 35 by 48, and
        // layerWidth by layerHeight bounds. POSITION_MAIN gets full-cover bounds and the read
        // hint. bind(fromSD, this) attaches each new layer to this view; an unknown position
        // creates nothing.
        switch (layer) {
            case POSITION_TOP_LEFT:
                topLeftLayer = new BookCoverLayer(context, title, readStatus, bitmap, bookSource, hasTxtFormatCloud, hasTxtFormatUltraCloud, bookFrom, bookType, cartoonType, epubType, bookDesc, isQr);
                topLeftLayer.defaultWidth = 35;
                topLeftLayer.defaultHeight = 48;
                topLeftLayer.setSmallCover(true);
                topLeftLayer.setShop(isShop);
                topLeftLayer.setCuPayUser(isCuPayUser);
                topLeftLayer.setFile(isFile);
                topLeftLayer.setReadMarkExist(readMarkExist);
                topLeftLayer.setLimitFlag(limitFlag);
                topLeftLayer.setImportTask(isImportTask);
                topLeftLayer.setCoverBounds(OFFSET_ZERO_X, OFFSET_ZERO_Y, layerWidth, layerHeight);
                topLeftLayer.bind(fromSD, this);
                break;
            case POSITION_TOP_RIGHT:
                topRightLayer = new BookCoverLayer(context, title, readStatus, bitmap, bookSource, hasTxtFormatCloud, hasTxtFormatUltraCloud, bookFrom, bookType, cartoonType, epubType, bookDesc, isQr);
                topRightLayer.defaultWidth = 35;
                topRightLayer.defaultHeight = 48;
                topRightLayer.setSmallCover(true);
                topRightLayer.setShop(isShop);
                topRightLayer.setCuPayUser(isCuPayUser);
                topRightLayer.setFile(isFile);
                topRightLayer.setReadMarkExist(readMarkExist);
                topRightLayer.setLimitFlag(limitFlag);
                topRightLayer.setImportTask(isImportTask);
                topRightLayer.setCoverBounds(OFFSET_ZERO_X, OFFSET_ZERO_Y, layerWidth, layerHeight);
                topRightLayer.bind(fromSD, this);
                break;
            case POSITION_BOTTOM_LEFT:
                bottomLeftLayer = new BookCoverLayer(context, title, readStatus, bitmap, bookSource, hasTxtFormatCloud, hasTxtFormatUltraCloud, bookFrom, bookType, cartoonType, epubType, bookDesc, isQr);
                bottomLeftLayer.defaultWidth = 35;
                bottomLeftLayer.defaultHeight = 48;
                bottomLeftLayer.setSmallCover(true);

                bottomLeftLayer.setShop(isShop);
                bottomLeftLayer.setCuPayUser(isCuPayUser);
                bottomLeftLayer.setFile(isFile);
                bottomLeftLayer.setReadMarkExist(readMarkExist);
                bottomLeftLayer.setLimitFlag(limitFlag);
                bottomLeftLayer.setImportTask(isImportTask);
                bottomLeftLayer.setCoverBounds(OFFSET_ZERO_X, OFFSET_ZERO_Y, layerWidth, layerHeight);
                bottomLeftLayer.bind(fromSD, this);
                break;
            case POSITION_BOTTOM_RIGHT:
                bottomRightLayer = new BookCoverLayer(context, title, readStatus, bitmap, bookSource, hasTxtFormatCloud, hasTxtFormatUltraCloud, bookFrom, bookType, cartoonType, epubType, bookDesc, isQr);
                bottomRightLayer.defaultWidth = 35;
                bottomRightLayer.defaultHeight = 48;
                bottomRightLayer.setSmallCover(true);

                bottomRightLayer.setShop(isShop);
                bottomRightLayer.setCuPayUser(isCuPayUser);
                bottomRightLayer.setFile(isFile);
                bottomRightLayer.setReadMarkExist(readMarkExist);
                bottomRightLayer.setLimitFlag(limitFlag);
                bottomRightLayer.setImportTask(isImportTask);
                bottomRightLayer.setCoverBounds(OFFSET_ZERO_X, OFFSET_ZERO_Y, layerWidth, layerHeight);
                bottomRightLayer.bind(fromSD, this);
                break;
            case POSITION_MAIN:
                mainLayer = new BookCoverLayer(context, title, readStatus, bitmap, bookSource, hasTxtFormatCloud, hasTxtFormatUltraCloud, bookFrom, bookType, cartoonType, epubType, bookDesc, isQr);
                mainLayer.setSmallCover(false);
                mainLayer.setShop(isShop);
                mainLayer.setCuPayUser(isCuPayUser);
                mainLayer.setFile(isFile);
                mainLayer.setReadMarkExist(readMarkExist);
                mainLayer.setLimitFlag(limitFlag);
                mainLayer.setImportTask(isImportTask);
                mainLayer.setCoverBounds(OFFSET_ZERO_X, OFFSET_ZERO_Y, coverWidth, coverHeight);
                mainLayer.bind(fromSD, this);
                mainLayer.setReadHint(badgeInfo);
                break;
        }
    }

    public void setTopRightLayer(BookCoverLayer topRightLayer2) {
        topRightLayer = topRightLayer2;
    }

    public void startLayerAnimation(Animation animation, int position) {
        // 已在动画中的图层累加当前进度，新图层从0开始
        for (int i = 0; i < layerOffsets.length; i++) {
            if (layerOffsets[i] != -1) {
                layerOffsets[i] = layerOffsets[i] + animationProgress;
            }
        }
        layerOffsets[position] = 0;

        {
            // When the view is not visible, the offsets are still recorded but no animation runs.
            if (getVisibility() == View.VISIBLE) {
                super.startAnimation(animation);
            }
        }
    }

    /**
     * 获取测量基础高度 高度 = 上边距 + 下边距 + 封面高度 + 标题高度
     */
    protected int getMeasuredHeightBase() {
        // Example at density 1: 73 px of margins and title area plus a coverHeight of 320 gives
        // 393.
        return measuredBaseHeight + coverHeight;
    }

    public void startBoundsAnimation(long duration) {
        fullAnimation.setDuration(duration);
        startAnimation(fullAnimation);
    }

    /**
     * Returns null for an unknown index or for a layer that is not set.
     */
    public BookCoverLayer getLayer(int index) {
        switch (index) {
            case POSITION_MAIN:
                return mainLayer;
            case POSITION_TOP_LEFT:
                return topLeftLayer;
            case POSITION_TOP_RIGHT:
                return topRightLayer;
            case POSITION_BOTTOM_LEFT:
                return bottomLeftLayer;
            case POSITION_BOTTOM_RIGHT:
                return bottomRightLayer;
        }
        return null;
    }

    /**
     * Moves each small cover one slot forward in reading order. Top-left goes to the right column,
     * top-right down to the bottom-left slot, and bottom-left to bottom-right; bottom-right goes
     * out to x = measuredWidth, where the clip in drawBottomRightLayer hides it. drawLayers must
     * have run at least once.
     */
    public void saveLayerPositions() {
        fromTopLeftX = column1X;
        fromTopRightX = column2X;
        fromBottomLeftX = column1X;
        fromBottomRightX = column2X;

        fromTopLeftY = row1Y;
        fromTopRightY = row1Y;
        fromBottomLeftY = row2Y;
        fromBottomRightY = row2Y;

        toTopLeftX = column2X;
        toTopRightX = column1X;
        toBottomLeftX = column2X;
        toBottomRightX = measuredWidth;
        toTopLeftY = row1Y;
        toTopRightY = row2Y;
        toBottomLeftY = row2Y;
        toBottomRightY = row2Y;
    }

    /**
     * The background shrinks from the cover rectangle grown by shadowOffset on each side back to
     * the cover rectangle, and its color eases from the alternate color to the base color.
     * Example: leftPadding 10 and shadowOffset 5 give fromLeft 5 and toLeft 10;
     * resetBoundsWithPadding sets the reverse.
     */
    public void saveFolderBounds() {
        fromLeft = leftPadding - shadowOffset;
        fromRight = leftPadding + coverWidth + shadowOffset;
        fromTop = topMargin - shadowOffset;
        fromBottom = topMargin + coverHeight + shadowOffset;

        toLeft = leftPadding;
        toRight = leftPadding + coverWidth;
        toTop = topMargin;
        toBottom = topMargin + coverHeight;

        fromColor = folderBgColorAlt;
        toColor = folderBgColor;
    }

    public void resetBoundsWithPadding() {
        fromLeft = leftPadding;
        fromRight = leftPadding + coverWidth;
        fromTop = topMargin;
        fromBottom = topMargin + coverHeight;

        toLeft = leftPadding - shadowOffset;
        toRight = leftPadding + coverWidth + shadowOffset;
        toTop = topMargin - shadowOffset;
        toBottom = topMargin + coverHeight + shadowOffset;

        fromColor = folderBgColor;
        toColor = folderBgColorAlt;
    }

    /**
     * Prepares ScaleBoundsAnimation: the main cover moves from its normal top-left corner to x =
     * layerPadding + leftPadding + layerWidth + layerOffsetX and y = topMargin + layerTopOffset,
     * while shrinking to scaleRatio.
     */
    public void initStartBounds() {
        fromMainX = leftPadding;
        fromMainY = topMargin;

        toMainX = layerPadding + leftPadding + layerWidth + layerOffsetX;
        toMainY = topMargin + layerTopOffset;

        fromScale = 1.0f;
        toScale = scaleRatio;
        fromColor = folderBgColor;
        toColor = folderBgColorAlt;
    }

    public BookItem2 getBook(int index) {
        // Returns null when the index is at or past the list size.
        return (books.size() > index) ? books.get(index): null;
    }

    public int getBookCount() {
        return books.size();
    }

    public void setBadgeCount(int count) {
        badgeCount = count;
    }

    protected void drawBackground(Canvas canvas) {
        // Truncates the current bounds to whole pixels and leaves paint at currentColor, which
        // drawFolderBackground later uses.
        rectF.set((int) curLeft, (int) curTop, (int) curRight, (int) curBottom);
        paint.setColor(currentColor);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
    }

    protected void drawTitle(Canvas canvas) {
        if (titleLabel != null) {
            canvas.save();
            // The title's origin is directly below the cover plus both vertical margins.
            canvas.translate(leftPadding, topMargin + bottomMargin + coverHeight);
            titleLabel.draw(canvas);
            canvas.restore();
        }
    }

    private void drawTopLabel(Canvas canvas) {
        if (topLabel != null) {
            canvas.save();
            // One title height plus labelGapTop below the title's origin.
            canvas.translate(leftPadding, topMargin + bottomMargin + coverHeight + titleHeight + labelGapTop);
            topLabel.draw(canvas);
            canvas.restore();
        }
    }

    protected void drawBottomLabel(Canvas canvas) {
        if (bottomLabel != null) {
            canvas.save();
            canvas.translate(leftPadding, topMargin + bottomMargin + coverHeight + labelOffsetY);
            bottomLabel.draw(canvas);
            canvas.restore();
        }
    }

    protected void drawShaders(Canvas canvas) {
        loadShaders();
        canvas.save();
        canvas.translate(leftPadding, topMargin);

        // Drawn in cover-local coordinates: a left and a right strip of shadowLeftWidth beside the
        // cover, and a top strip spanning the cover plus both side strips.
        shadowRect.set(-shadowLeftWidth, 0, 0, coverHeight);
        canvas.drawBitmap(shaderLeft, null, shadowRect, null);

        shadowRect.set(coverWidth, 0, shadowLeftWidth + coverWidth, coverHeight);
        canvas.drawBitmap(shaderRight, null, shadowRect, null);

        shadowRect.set(-shadowLeftWidth, -shadowTopHeight, shadowLeftWidth + coverWidth, 0);
        canvas.drawBitmap(shaderTop, null, shadowRect, null);

        // && binds tighter than ||, so the bottom strip appears when a subclass enables it, or
        // when the theme is not the default one and its is_wood flag is false.
        boolean shouldDraw = isOverlayEnabled() || !ThemeManager.getInstance().isDefaultTheme()
                && !ThemeManager.getInstance().getBoolean(R.bool.is_wood);

        if (shouldDraw) {
            shadowRect.set(-shadowLeftWidth, coverHeight, shadowLeftWidth + coverWidth, coverHeight + shadowBottomHeight);
            canvas.drawBitmap(shaderBottom, null, shadowRect, null);
        }
        canvas.restore();
    }

    protected void drawFolderBackground(Canvas canvas) {
        canvas.save();
        // Draws with whatever color paint last received, from init or drawBackground.
        canvas.translate(leftPadding, topMargin);
        // 绘制封面的圆角矩形
        rectF.set(0, 0, coverWidth, coverHeight);
        // 根据圆角矩形和圆角半径绘制圆角矩形
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        canvas.restore();
    }

    protected void drawSelectIcon(Canvas canvas, int resId) {
        if (countBadge == null) {
            countBadge = new CountBadge();
        }
        // The icon is created on first use and reused; it is tinted with the theme color on every
        // draw and placed badgeInset in from the cover's bottom-right corner.
        countBadge.setColorFilter(ThemeManager.getInstance().getColor(R.color.bookshelf_download_cicle), PorterDuff.Mode.SRC_ATOP);
        canvas.save();
        int i = coverWidth - CountBadge.WIDTH + leftPadding;
        int j = coverHeight + topMargin - CountBadge.WIDTH - badgeInset;
        canvas.translate(i - badgeInset, j);

        // 复制一份
        Rect rect = new Rect(countBadge.getBounds());
        // 获取动画时间
        long l = AnimationUtils.currentAnimationTimeMillis();
        // 判断scaleAnimation是否为空
        if (scaleAnimation != null && (!scaleAnimation.hasEnded() || scaleAnimation.getFillAfter())) {
            // 判断scaleAnimation是否已经开始
            if (!scaleAnimation.hasStarted()) {
                scaleAnimation.setStartTime(l);
            }
            // The scale is driven by hand: the first draw stamps the start time, and each frame
            // samples the animation. A ScaleAnimation without a pivot scales about the origin, so
            // mapping the point (1, 1) yields the current x and y factors. Example: a factor of
            // 1.3 on a 24 px icon gives 31 px, centered on the old bounds.
            float[] arrayOfFloat = new float[2];
            // 目标数组存储初始坐标点
            arrayOfFloat[0] = 1.0f;
            arrayOfFloat[1] = 1.0f;
            // 应用动画变换
            scaleAnimation.getTransformation(l, transformation);
            // 获取变换矩阵
            transformation.getMatrix().mapPoints(arrayOfFloat);
            // 计算新的宽度和高度
            int newWidth = Math.round(CountBadge.WIDTH * arrayOfFloat[0]);
            int newHeight = Math.round(CountBadge.HEIGHT * arrayOfFloat[1]);
            LOG.E("BookImageView", "new With : " + newWidth + "newHeight :　" + newHeight);
            // 以中心点为基准计算新的边界
            int x = rect.centerX();
            int y = rect.centerY();
            rect.set(x - newWidth / 2, y - newHeight / 2, x + newWidth / 2, y + newHeight / 2);
            // Keeps frames coming while the animation runs; once it has ended without fillAfter,
            // this branch is skipped and the icon returns to its base bounds.
            invalidate();
        }
        countBadge.setBounds(rect);
        countBadge.drawIcon(canvas, resId);
        canvas.restore();
    }

    protected void drawBadge(Canvas canvas) {
        // In folder mode, a positive badgeCount draws a freshly built count badge at the cover's
        // bottom-right, showing numbers up to 99 and 99+ from 100. Otherwise, Edit status draws
        // the unselected icon; Selected folders get no icon here.
        if (!folderMode) {
            return;
        }
        if (badgeCount > 0) {
            int size = CountBadge.WIDTH;
            FolderBadge badge = new FolderBadge(getContext(), false);
            badge.setBounds(0, 0, size, size);
            badge.setText("" + (badgeCount < 100 ? badgeCount: "99+"));
            canvas.save();
            int i = coverWidth - size + leftPadding;
            int j = coverHeight + topMargin - size - badgeInset;
            canvas.translate(i - badgeInset, j);
            badge.draw(canvas);
            canvas.restore();
            return;
        }
        if (imageStatus == ImageStatus.Edit) {
            drawSelectIcon(canvas, R.drawable.ic_shelf_unselected);
        }
    }

    public void setPlaceholderDrawable(int resId) {
        placeholderDrawable = IreaderApplication.getInstance().getResources().getDrawable(resId);
    }

    public void setAlphaValue(int alpha) {
        alphaValue = alpha;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    protected void drawFolderBadge(Canvas canvas) {
        if (!folderMode) {
            return;
        }
        // While folderCount is positive, draws the temporary badge from showFolderBadge at the
        // cover's center; showFolderBadge sets folderCount and folderBadge together and later
        // clears both together. The badge's bounds are centered on the origin, so translating to
        // the cover's center centers it.
        if (folderCount > 0) {

            canvas.save();

            Rect rect = new Rect(folderBadge.getBounds());
            canvas.translate((coverWidth >> 1) + leftPadding, (coverHeight >> 1) + topMargin);

            long l = AnimationUtils.currentAnimationTimeMillis();
            if (scaleAnimation != null && (!scaleAnimation.hasEnded() || scaleAnimation.getFillAfter())) {
                if (!scaleAnimation.hasStarted()) {
                    scaleAnimation.setStartTime(l);
                }

                float[] scalePoint = {1.0f, 1.0f};
                scaleAnimation.getTransformation(l, transformation);
                transformation.getMatrix().mapPoints(scalePoint);

                // The badge's 32 dp size is multiplied by the sampled scale factors.
                int i = Math.round(badgeWidth * scalePoint[0]);
                int j = Math.round(badgeHeight * scalePoint[1]);

                LOG.E("BookImageView", "new With : " + i + "newHeight :　" + j);

                int x = rect.centerX();
                int y = rect.centerY();
                rect.set(x - i / 2, x - j / 2, x + i / 2, x + j / 2);
                invalidate();
            }

            folderBadge.setBounds(rect);
            folderBadge.draw(canvas);
            canvas.restore();
            return;
        }
    }

    public void setBookEvent(BookEvent bookEvent) {
        this.bookEvent = bookEvent;
    }

    /**
     * 绘制缩放中的主图
     *
     * @param canvas 画布
     */
    protected void drawScaledMainLayer(Canvas canvas) {
        if (mainLayer != null) {
            canvas.save();
            // The translate comes before the scale, so mainX and mainY are the top-left corner in
            // view coordinates, and scaling shrinks the cover toward that corner.
            canvas.translate(mainX, mainY);
            canvas.scale(scale, scale);
            mainLayer.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * 绘制主图和状态
     *
     * @param canvas 画布
     */
    protected void drawMainLayerAndStatus(Canvas canvas) {
        if (mainLayer != null) {
            canvas.save();
            // Uses the insets the guide pulse animates, so the pulse enlarges the cover; the
            // selection icon is drawn over it afterwards.
            canvas.translate(currentLeftPadding, currentTopMargin);
            mainLayer.setImageStatus(imageStatus);
            mainLayer.draw(canvas);
            canvas.restore();
        }
        if (imageStatus == ImageStatus.Edit) {
            drawSelectIcon(canvas, R.drawable.ic_shelf_unselected);
        } else if (imageStatus == ImageStatus.Selected) {
            drawSelectIcon(canvas, R.drawable.ic_shelf_selected);
        }
    }

    protected void drawLayers(Canvas canvas) {
        canvas.save();
        // Computes the grid of two columns and two rows and stores it for saveLayerPositions.
        // Example at density 1 with layerWidth 62: column1X = 3 + 3 + 10 = 16, column2X = 16 + 62
        // + 3 + 3 = 84, and row1Y = 8 + 4 + 4 = 16.
        column1X = layerPadding + innerInsetLeft + leftPadding;
        column2X = column1X + layerWidth + innerInsetLeft + innerInsetRight;
        row1Y = topMargin + layerTopOffset + innerInsetTop;
        row2Y = row1Y + layerHeight + layerOffsetY + innerInsetBottom + innerInsetTop;
        if (topLeftLayer != null) {
            canvas.save();
            canvas.translate(column1X, row1Y);
            topLeftLayer.setImageStatus(imageStatus);
            topLeftLayer.draw(canvas);
            canvas.restore();
        }
        if (topRightLayer != null) {
            canvas.save();
            canvas.translate(column2X, row1Y);
            topRightLayer.setImageStatus(imageStatus);
            topRightLayer.draw(canvas);
            canvas.restore();
        }
        if (bottomLeftLayer != null) {
            canvas.save();
            canvas.translate(column1X, row2Y);
            bottomLeftLayer.setImageStatus(imageStatus);
            bottomLeftLayer.draw(canvas);
            canvas.restore();
        }
        if (bottomRightLayer != null) {
            canvas.save();
            canvas.translate(column2X, row2Y);
            bottomRightLayer.setImageStatus(imageStatus);
            bottomRightLayer.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    public void applyAnimationOffsets() {
        // For each started slot, showProgress = start offset + animationProgress, capped at 1.
        // Example: offset 0.4 at progress 0.7 gives 1.1, shown as 1. Slots at -1 and missing
        // layers are left alone.
        if (layerOffsets[0] != -1f) {
            if (mainLayer != null) {
                mainLayer.showProgress = layerOffsets[0] + animationProgress;
                if (mainLayer.showProgress > 1) {
                    mainLayer.showProgress = 1;
                }
            }
        }
        if (layerOffsets[1] != -1f) {
            if (topLeftLayer != null) {
                topLeftLayer.showProgress = layerOffsets[1] + animationProgress;
                if (topLeftLayer.showProgress > 1) {
                    topLeftLayer.showProgress = 1;
                }
            }
        }
        if (layerOffsets[2] != -1f) {
            if (topRightLayer != null) {
                topRightLayer.showProgress = layerOffsets[2] + animationProgress;
                if (topRightLayer.showProgress > 1) {
                    topRightLayer.showProgress = 1;
                }
            }
        }
        if (layerOffsets[3] != -1f) {
            if (bottomLeftLayer != null) {
                bottomLeftLayer.showProgress = layerOffsets[3] + animationProgress;
                if (bottomLeftLayer.showProgress > 1) {
                    bottomLeftLayer.showProgress = 1;
                }
            }
        }
        if (layerOffsets[4] == -1f) {
            return;
        }
        if (bottomRightLayer != null) {
            bottomRightLayer.showProgress = layerOffsets[4] + animationProgress;
            if (bottomRightLayer.showProgress > 1) {
                bottomRightLayer.showProgress = 1;
            }
        }
    }

    protected void drawLayerByMode(Canvas canvas) {
        // 绘制模式为要绘制的图层数量
        switch (drawMode) {
            case 1:
                drawTopLeftLayer(canvas);
                break;
            case 2:
                drawTopRightLayer(canvas);
                break;
            case 3:
                drawBottomLeftLayer(canvas);
                break;
            case 4:
                drawBottomRightLayer(canvas);
                break;
        }
    }

    protected void drawTopLeftLayer(Canvas canvas) {
        if (topLeftLayer != null) {
            canvas.save();
            canvas.translate(topLeftX, topLeftY);
            topLeftLayer.draw(canvas);
            canvas.restore();
        }
    }

    protected void drawTopRightLayer(Canvas canvas) {
        drawTopLeftLayer(canvas);
        if (topRightLayer != null) {
            canvas.save();
            canvas.translate(topRightX, topRightY);
            topRightLayer.draw(canvas);
            canvas.restore();
        }
    }

    protected void drawBottomLeftLayer(Canvas canvas) {
        drawTopRightLayer(canvas);
        if (bottomLeftLayer != null) {
            canvas.save();
            canvas.translate(bottomLeftX, bottomLeftY);
            bottomLeftLayer.draw(canvas);
            canvas.restore();
        }
    }

    protected void drawBottomRightLayer(Canvas canvas) {
        drawBottomLeftLayer(canvas);
        if (bottomRightLayer != null) {
            canvas.save();
            // Clips to the area right of the left column and below the top row, up to the right
            // inset, so the bottom-right cover fades out of view as it moves toward measuredWidth.
            canvas.clipRect(leftPadding + layerPadding + layerWidth + layerOffsetX, topMargin + layerTopOffset + layerHeight + layerOffsetY, measuredWidth - rightPadding - layerPaddingAlt, measuredHeight);
            canvas.translate(bottomRightX, bottomRightY);
            bottomRightLayer.draw(canvas);
            canvas.restore();
        }
    }


    /**
     * Set up in init as a 13 dp, black, antialiased text paint.
     */
    private TextPaint textPaint;

    /**
     * 绑定书籍并创建对应位置的封面图层
     */
    public void bindBook(Context context, int index, Bitmap bitmap, String coverPath, boolean ignoredFlag,
                         boolean hasTxtFormatCloud, boolean hasTxtFormatUltraCloud, boolean ignoredFlag2) {
        // POSITION_MAIN and POSITION_TOP_LEFT (0) both read book 0, and the other corners read the
        // book at their index; if no book is at that index, no layer is created.
        BookItem2 bookItem = index == POSITION_MAIN ? getBook(0) : getBook(index);
        if (bookItem == null) {
            return;
        }
        bookItem.sourceValue = bookItem.bookSource.value;
        bookItem.coverPath = coverPath;
        // A book counts as marked or in-state only with a nonzero bookId, and an in-state book
        // that is not marked loses isFile. Either membership is passed as the shop flag, and
        // bookId 0 as the QR flag.
        boolean isMarked = bookItem.bookId != 0
                && BookshelfMarkManager.getInstance().contains(String.valueOf(bookItem.bookId));
        boolean isInState = bookItem.bookId != 0
                && BookshelfStateManager.getInstance().contains(String.valueOf(bookItem.bookId));
        if (!isMarked && isInState) {
            bookItem.isFile = false;
        }
        createLayer(context, index, bookItem.title, bookItem.readStatus, bitmap, bookItem.bookSource, hasTxtFormatCloud,
                hasTxtFormatUltraCloud, bookItem.bookFrom, bookItem.bookType, bookItem.cartoonType, bookItem.epubType,
                bookItem.bookDesc, bookItem.isFile, bookItem.fromSD, bookItem.bookId == 0, isMarked || isInState,
                bookItem.readMarkExist, bookItem.isCuPayUser(), CartoonHelper.isLimit(bookItem.cartoonInfo),
                bookItem.isImportTask(), getReadHint(bookItem, index));
        if (bookItem.readMarkExist) {
            BehaviorCollector.record("" + bookItem.bookId, bookItem.title);
        }
        // Runs after createLayer, so setLayerBitmap finds the new layer.
        loadBookCover(bookItem, index);
    }

    /**
     * 加载封面图
     *
     * @param bookItem 书籍
     * @param index 图层位置
     */
    protected void loadBookCover(BookItem2 bookItem, int index) {
        if (TextUtils.isEmpty(bookItem.coverPath)) {
            // An empty coverPath is replaced by the download path derived from the cover URL,
            // which also becomes the cache key.
            bookItem.coverPath = FileDownloadConfig.getDownloadFullIconPathHashCode(BookshelfSyncManager.getCoverUrl(bookItem.bookType, bookItem.bookId));
        }
        // bookType 13 loads no bitmap; only a redraw is scheduled.
        if (bookItem.bookType == 13) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
        // 加载封面
        else {
            VolleyLoader volleyLoader = VolleyLoader.getInstance();
            String cacheKey = bookItem.coverPath;
            int w = (coverWidth == -1) ? 0: coverWidth;
            int h = (coverHeight == -1) ? 0: coverHeight;
            // A cached bitmap is applied without the fade (isNewBook false), while a result from
            // loadCover fades in.
            Bitmap bmp = volleyLoader.getCachedBitmap(cacheKey, w, h);
            if (!BitmapUtil.isInvalid(bmp)) {
                setLayerBitmap(index, bmp, false);
            } else if (bookItem.bookId == 0 && bookItem.bookType == 1) {
                setLayerBitmap(index, BitmapFactory.decodeResource(APP.getResources(), R.drawable.ic_bookshelf_cover_txt), false);
                return;
            } else {
                loadCover(bookItem, index);
            }
        }
        // The guide pulse starts only for a main cover with a read hint, posNumber 0 and the guide
        // flag unset; in every other case a running pulse is cancelled.
        if (mainLayer != null && !TextUtils.isEmpty(mainLayer.readHint) && bookItem.getPosNumber() == 0
                && !SPHelper.getInstance().getBoolean("sp_bookshelf_continue_read_guide", false)) {
            startContinueReadGuide();
        } else {
            if (continueReadAnimator != null && continueReadAnimator.isRunning()) {
                continueReadAnimator.cancel();
            }
        }
    }

    /**
     * 设置图层封面图并显示
     */
    protected void setLayerBitmap(int index, Bitmap bitmap, boolean isNewBook) {
        // After the bitmap is set, the layer is revealed (with a fade or at once) and a redraw is
        // scheduled; an index whose layer is null still reaches showLayer, which ignores it.
        switch (index) {
            case POSITION_TOP_LEFT:
                if (topLeftLayer != null) {
                    topLeftLayer.setCoverBitmap(bitmap);
                }
                break;
            case POSITION_TOP_RIGHT:
                if (topRightLayer != null) {
                    topRightLayer.setCoverBitmap(bitmap);
                }
                break;
            case POSITION_BOTTOM_LEFT:
                if (bottomLeftLayer != null) {
                    bottomLeftLayer.setCoverBitmap(bitmap);
                }
                break;
            case POSITION_BOTTOM_RIGHT:
                if (bottomRightLayer != null) {
                    bottomRightLayer.setCoverBitmap(bitmap);
                }
                break;
            case POSITION_MAIN:
                if (mainLayer != null) {
                    mainLayer.setCoverBitmap(bitmap);
                }
                break;
        }
        showLayer(index, isNewBook);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * 设置底部标签
     *
     * @param textLabel 标签对象
     * @param label 标签内容
     */
    public void setBottomLabel(TextLabel textLabel, String label) {
        // A null label removes the bottom line. This must run before setTitleText: the title's
        // height is 15 dp when a bottom label exists and 30 dp otherwise.
        if (textLabel == null) {
            bottomLabel = null;
            return;
        }
        // 获取封面宽度
        int width = getCoverWidth();
        bottomLabel = textLabel;
        // 设置标签的边界
        bottomLabel.setBounds(0, 0, width, Util.dipToPixel2(12));
        // 设置标签的边距
        bottomLabel.setPadding(0, -Util.dipToPixel2(6), 0, 0);
        // 设置标签的颜色
        bottomLabel.setTextColor(R.color.color_80333333);
        // 设置标签的字体大小
        bottomLabel.setTextSize(12);
        // 设置标签的内容
        bottomLabel.setText(label);
    }

    /**
     * 设置标题
     *
     * @param titleLabel 标题标签
     * @param titleStr 标题内容
     */
    public void setTitleText(TextLabel titleLabel, String titleStr) {
        // 获取封面宽度
        int width = getCoverWidth();
        // The width comes from the static coverWidth, so a title set before the first measure gets
        // a width of -1.
        this.titleLabel = titleLabel;
        // 设置标题的字体
        titleLabel.setTypeface(Typeface.DEFAULT_BOLD);
        titleLabel.setBold(true);
        // 设置标题的边界
        titleLabel.setBounds(0, 0, width, Util.dipToPixel2((bottomLabel != null) ? 15: 30));
        titleLabel.setPadding(0, -Util.dipToPixel2(6), 0, 0);
        titleLabel.setTextColor(R.color.color_text);
        titleLabel.setTextSize(13);
        titleLabel.setText(titleStr);
    }

    public void setTitleTextWithColor(TextLabel titleLabel, String titleStr, int color) {
        // Applies the standard title setup first, then overrides the color, the weight and the
        // padding.
        setTitleText(titleLabel, titleStr);
        titleLabel.setTextColor(color);
        titleLabel.setTypeface(Typeface.DEFAULT);
        titleLabel.setBold(false);
        titleLabel.setPadding(Util.dipToPixel2(1), -Util.dipToPixel2(3), 0, 0);
    }

    /**
     * 设置阅读状态标签
     *
     * @param label 标签对象
     * @param status 阅读状态
     */
    public void setReadStatusLabel(TextLabel label, String status) {
        // Also stores status for getReadHint. It sets titleLabel's typeface, so setTitleText must
        // run first; with titleLabel null, this throws NullPointerException.
        int width = getCoverWidth();
        readStatus = status;
        topLabel = label;
        label.setBounds(0, 0, width, readStatusHeight);
        topLabel.setPadding(0, 0, 0, 0);
        topLabel.setTextColor(R.color.color_999999);
        topLabel.setTextSize(11);
        titleLabel.setTypeface(Typeface.DEFAULT);
        topLabel.setText(status);
    }

    public BookCoverLayer getMainLayer() {
        return mainLayer;
    }

    public void setOnBookClickListener(OnBookClickListener listener) {
        this.bookClickListener = listener;
    }

    public void showFolderBadge(int count, final Runnable onFinish) {
        // Shows +count, or 99+ from 100, at the folder's center. The badge scales 0 → 1.3 and then
        // 1.3 → 1.0 over 200 ms each; 300 ms later it is cleared, the view redraws, and onFinish
        // runs. drawFolderBadge advances the scaling, so the chain only progresses while the view
        // is being drawn.
        this.folderCount = count;

        // Half the badge width, so the bounds sit centered on the origin; a 32 dp badge spans -16
        // dp to 16 dp.
        int width = badgeWidth >> 1;

        folderBadge = new FolderBadge(getContext(), false, R.drawable.bookshelf__folder_grid_view__num_background, Util.sp2px(getContext(), 15.0f));
        folderBadge.setBounds(-width, -width, width, width);

        String string = "";
        if (count < 100) {
            string = "+" + count;
        } else {
            string = "99+";
        }
        folderBadge.setText(string);

        startScaleAnimation(0.0f, 1.3f, 0.0f, 1.3f, 255, 255, new Runnable() {

            @Override
            public void run() {
                startScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f, 255, 255, new Runnable() {

                    @Override
                    public void run() {
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                folderCount = 0;
                                folderBadge = null;
                                invalidate();
                                if (onFinish != null) {
                                    onFinish.run();
                                }
                            }
                        }, 300);
                    }
                });
            }
        });
    }

    public void startFullAnimation(long duration) {
        boundsAnimation.setDuration(duration);
        startAnimation(boundsAnimation);
    }

    public void setFolderMode(boolean enabled) {
        folderMode = enabled;
    }

    public void setImageStatus(ImageStatus status) {
        imageStatus = status;
        // postInvalidate allows this setter to be called from threads other than the UI thread.
        postInvalidate();
    }

    public void setItemId(String id) {
        itemId = id;
    }

    public void setOnAnimateEndListener(OnAnimateEndListener listener) {
        onAnimateEndListener = listener;
    }

    public void setOnAnimateStartListener(OnAnimateStartListener listener) {
        onAnimateStartListener = listener;
    }

    /**
     * 触摸事件
     *
     * @param event 触摸事件
     * @return 是否处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The return value for ACTION_DOWN decides whether the rest of the gesture comes here: a
        // down outside the hit area returns false, so its matching up is not delivered. A click
        // fires on an up inside the area when a listener and a non-empty itemId exist.
        int i = (int) event.getX();
        int j = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouchDown = isInTouchArea(i, j);
                break;
            case MotionEvent.ACTION_UP:
                if (isInTouchArea(i, j) && bookClickListener != null && !TextUtils.isEmpty(itemId)) {
                    bookClickListener.onBookClick(itemId);
                }
                break;
        }
        return isTouchDown;
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted so the check runs after layout, when getLocationOnScreen gives settled
        // coordinates. Exposure is sent only if the view is shown, has an item id and has its
        // top-left corner on screen.
        post(new Runnable() {
            @Override
            public void run() {
                if (isShown() && bookEvent != null && !TextUtils.isEmpty(bookEvent.getItemId())) {
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    // 仅在屏幕内时上报曝光
                    if (x < 0 || x > BehaviorTracker.getScreenWidth() || y < 0 || y > BehaviorTracker.getScreenHeight()) {
                        return;
                    } else {
                        bookEvent.setAttachToWindowTime(System.currentTimeMillis());
                        // Throttles exposure per bookEvent. Example: attached at 12000 ms with the
                        // last exposure at 9000 ms gives 3000, which is not over 5000, so nothing
                        // is sent.
                        if (bookEvent.getAttachToWindowTime() - bookEvent.getLastExposeTime() > 5000) {
                            bookEvent.setLastExposeTime(System.currentTimeMillis());
                            SensorsDataHelper.trackItemShow(bookEvent.getItemId(), bookEvent.getShowLocation(), bookEvent.getItemType(), bookEvent.getBookSource());
                            trackExpose(bookEvent);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (touchRect != null) {
            // Recomputed every frame: the area ends at the view's right edge and at coverHeight,
            // and reaches touchPadding beyond the right inset and the top margins.
            touchRect.set(getMeasuredWidth() - rightPadding - touchPadding, coverHeight - topPadding - topMargin - touchPadding, getMeasuredWidth(), coverHeight);
        }
        // Everything below is shifted down by offsetY.
        canvas.translate(OFFSET_ZERO_X, getOffsetY());
        // Backgrounds come first, then covers, then badges, and the text lines are drawn last so
        // they sit on top in both modes.
        if (!folderMode) {
            if (showBackground) {
                drawBackground(canvas);
            }
            if (showMainOnly) {
                drawScaledMainLayer(canvas);
            } else {
                drawMainLayerAndStatus(canvas);
            }
        } else {
            if (showBackground) {
                drawBackground(canvas);
            } else {
                drawFolderBackground(canvas);
            }
            if (drawSpecialLayer) {
                drawLayerByMode(canvas);
            } else {
                drawLayers(canvas);
            }
            drawBadge(canvas);
            drawFolderBadge(canvas);
        }
        drawTitle(canvas);
        drawBottomLabel(canvas);
        drawTopLabel(canvas);
        // The start listener is told 1 after every frame, not just when an animation starts.
        if (onAnimateStartListener != null) {
            onAnimateStartListener.onAnimate(1);
        }
    }

    protected float getOffsetY() {
        return offsetY;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; the measured height always comes from the static sizes.
        int i = View.MeasureSpec.getSize(widthMeasureSpec);
        // 首次拿到宽度时计算所有静态尺寸
        if (i > 0 && sizeInitialized == -1) {
            // Example at density 3 with a width of 300: insets of 30 each give coverWidth 240 and
            // coverHeight 320; layerWidth = (240 - 18 - 18 - 0 - 9 - 9) >> 1 = 93, layerHeight is
            // 124, and scaleRatio = 93 / 240 = 0.3875. These fields are static, so the first
            // measured view fixes the sizes for all views.
            coverWidth = i - leftPadding - rightPadding;
            coverHeight = coverWidth * 4 / 3;
            layerWidth = (coverWidth - layerPadding * 2 - layerPaddingAlt * 2 - layerOffsetX - innerInsetRight - innerInsetLeft) >> 1;
            layerHeight = layerWidth * 4 / 3;
            offsetY = topPadding;
            coverTopStatic = coverTop = getCoverTop();
            halfWidth = i >> 1;
            // layerWidth / coverWidth
            scaleRatio = (float) layerWidth / (float) coverWidth;
            // At density 3: 219 px of base height plus 320 gives 539, which is also stored as the
            // once-only flag.
            sizeInitialized = measuredHeight = getMeasuredHeightBase();
            measuredWidth = i;
            bookGap = getBookGap();
            layerCenterX = leftPadding + layerPadding + innerInsetLeft + (layerWidth >> 1);
            coverBottomStatic = coverBottom = getCoverBottom();
            // The click area covers the cover and the text below it, inside the side insets and
            // the top and bottom margins.
            clickRect = new Rect(leftPadding, topPadding + topMargin, measuredWidth - rightPadding, measuredHeight - bottomMargin);
            // Publishes the cover height and cell width to PluginRely for use elsewhere.
            PluginRely.GRID_VIEW_SINGLE_BOOK_HEIGHT = coverHeight;
            PluginRely.GRID_VIEW_IMAGE_WIDTH = measuredWidth;
        } else {
            // Later passes, including any pass with zero width, reuse the stored static sizes and
            // only refresh this view's positions and click area.
            coverTop = getCoverTop();
            measuredHeight = getMeasuredHeightBase();
            bookGap = getBookGap();
            coverBottom = getCoverBottom();
            clickRect = new Rect(leftPadding, topPadding + topMargin, measuredWidth - rightPadding, measuredHeight - bottomMargin);
        }
        // The layers are resized on every pass, so layers created before the first measure pick up
        // the real sizes.
        layoutLayers();
        setMeasuredDimension(i, measuredHeight);
    }

    public void setPressedState(boolean pressed) {
        setPressed(pressed);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Press feedback applies only inside an AbsViewGridBookShelf parent, and only for the
        // child whose adapter position equals the parent's pressedPosition; while the parent is
        // dragging, the filter is cleared instead.
        if (getParent() == null || !(getParent() instanceof AbsViewGridBookShelf)) {
            return;
        }
        AbsViewGridBookShelf parent = (AbsViewGridBookShelf) getParent();
        if (mainLayer == null) {
            return;
        }
        if (parent.isDragging) {
            mainLayer.setColorFilter(null);
            return;
        }
        // Adapter position = child index + first visible position. Example: the third child (index
        // 2) with first visible 12 is position 14.
        if (parent.pressedPosition != parent.indexOfChild(this) + parent.getFirstVisiblePosition()) {
            return;
        }
        // An unchanged state returns early, so repeated calls do not re-apply the filter.
        if (isPressed() == pressed) {
            return;
        }
        if (pressed) {
            initColorFilter();
            mainLayer.setColorFilter(grayFilter);
            mainLayer.setPressedState(pressed);
            super.setPressed(pressed);
        } else {
            mainLayer.setColorFilter(null);
            mainLayer.setPressedState(pressed);
            super.setPressed(pressed);
        }
        postInvalidateView();
    }

    @Override
    public void setVisibility(int visibility) {
        // A real visibility change cancels this view's running Animation. INVISIBLE stops the main
        // layer and VISIBLE resumes it, while GONE does neither; the press filter is dropped on
        // every call.
        if (getVisibility() != visibility) {
            clearAnimation();
        }
        if (mainLayer != null) {
            mainLayer.setColorFilter(null);
            if (INVISIBLE == visibility) {
                mainLayer.stop();
            } else if (visibility == VISIBLE) {
                mainLayer.resume();
            }
        }
        super.setVisibility(visibility);
    }

    /**
     * Shared 500 ms fade driver for every layer: each frame publishes its progress and re-applies
     * the per-slot offsets, and at the end every existing layer is resumed.
     */
    private class ResetAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            animationProgress = interpolatedTime;
            applyAnimationOffsets();
            invalidate();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            setDuration(500);

            setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    stopLayerAnimations();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    private void stopLayerAnimations() {
        if (mainLayer != null) {
            mainLayer.resume();
        }
        if (bottomLeftLayer != null) {
            bottomLeftLayer.resume();
        }
        if (bottomRightLayer != null) {
            bottomRightLayer.resume();
        }
        if (topLeftLayer != null) {
            topLeftLayer.resume();
        }
        if (topRightLayer != null) {
            topRightLayer.resume();
        }
    }

    /** The line under a folder's title (its book count). */
    public void setSubtitle(TextLabel label, String text) {
        // Goes through setReadStatusLabel, so it also sets readStatus and needs titleLabel to be
        // set.
        setReadStatusLabel(label, text);
    }

    public BookItem2 getBookItem(int index) {
        return getBook(index);
    }

    /** A folder's own name, or for a book the folder it sits in. */
    public String getFolderName() {
        // A folder view returns itemId; a book view returns book 0's className, or null when no
        // book is bound.
        if (folderMode) {
            return itemId;
        }
        BookItem2 book = getBook(0);
        return book == null ? null : book.className;
    }

    /** The cover drawn at a POSITION_* index, or null. */
    public BookCover getBookCover(int index) {
        return getLayer(index);
    }

    /** Shows one book: its cover (placeholder until loaded), name and read progress. */
    public void setBook(BookItem2 book) {
        // Order matters. Layers are paused and state cleared, and the bottom label is removed so
        // the title gets the 30 dp height. The title is set before the status label, which
        // restyles it, and the status label before bindBook, so getReadHint sees readStatus. A
        // null book leaves an empty view.
        pauseLayers();
        reset();
        setFolderMode(false);
        setPlaceholderDrawable(R.drawable.bookshelf__folder_item_view__background);
        setBottomLabel(null, "");
        if (book == null) {
            return;
        }
        addBook(book);
        setItemId(String.valueOf(book.id));
        setTitleText(new TextLabel(), TextUtils.isEmpty(book.alias) ? book.name : book.alias);
        setReadStatusLabel(new TextLabel(), book.readStatus);
        setBookEvent(book);
        // In any selection mode other than Normal, a chosen book shows Selected and the rest show
        // Edit.
        if (ShelfSelectionManager.getInstance().getMode() != ShelfMode.Normal) {
            setImageStatus(ShelfSelectionManager.getInstance().isSelected(book.id) ? ImageStatus.Selected : ImageStatus.Edit);
        } else {
            setImageStatus(ImageStatus.Normal);
        }
        // Binds the book to the main slot, which creates mainLayer and starts loading its cover.
        bindBook(getContext(), POSITION_MAIN, BitmapUtil.getCoverType(book.type), book.coverPath, book.coverText,
                false, book.coverState, book.coverTag);
    }

    public String getItemId() {
        return itemId;
    }
}
