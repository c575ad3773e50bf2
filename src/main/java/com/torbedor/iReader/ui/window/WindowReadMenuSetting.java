/*
 * Builds the reader's settings popup, which holds a brightness slider, the font name and size,
 * theme swatches, page-turn effect buttons and bottom shortcut entries. Callers first hand over
 * state and listeners through the init and set methods, including setParams, which picks portrait
 * or landscape. Then they call build, which inflates the matching layout, wires those listeners
 * onto the found views and applies day or night resources. Font size steps are clamped by onAjust
 * and reach the font listener through a handler message delayed by 100 ms, so quick taps or a held
 * button end in one callback. A theme tap goes to the style listener, and only if that listener
 * accepts it are the swatch selection and night visuals refreshed.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_BrightSetting;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ImageStyleView;
import com.torbedor.iReader.ui.view.ReadMenuDivider;

import g9.ClickStatsReporter;
import g9.ColorParser;

import ad.control.PrivilegeManager;

import java.util.Map;

import app.reader.chapter.BookSource;

import analytics.SensorsHelper;

import ma.FontFileUtil;
import ma.NotchScreenHelper;
import ma.StringUtils;

import n8.ThemeItem;
import n8.ThemeStyle;

import va.ThemeStyleListener;

/**
 * 阅读页菜单-设置项窗口
 */
public class WindowReadMenuSetting extends WindowBase {
    /**
     * Log tag used when theme items are listed in addThemeItems.
     */
    public static final String TAG = "WindowReadMenuSetting";
    //进入调整背景settingView
    public static final String TAG_ADJUST_STYLE = "ADJUST_STYLE";
    //进入保护眼睛settingView
    public static final String TAG_PROFECT_EYE = "PROTECT_EYES";
    //自动翻页
    public static final String TAG_AUTO_PAGE = "AUTO_PAGE";
    //旋转屏幕
    public static final String TAG_ADJUST_SCREEN = "ADJUST_SCREEN";
    //更多设置项
    public static final String TAG_MORE_SETTING = "MORE_SETTING";
    public static int gLastItemIndex;
    /**
     * vip用户
     */
    public boolean vipOverride;
    /**
     * 是否是竖屏模式
     */
    public boolean isVertical = true;
    // 亮度调节步长
    public int mMuilt = 1;
    /**
     * ProgressBar 刻度
     */
    public int brightMin;
    /**
     * brightMin, brightMax and brightValue are handed to the slider once in build. After that,
     * brightValue is kept current by seekListener and loadBrightConfig.
     */
    public int brightMax;
    public int brightValue;
    /**
     * Passed to initBright in build and to updateBright in loadBrightConfig.
     */
    public boolean autoBrightness;
    // 跳转到系统设置页
    public ListenerBright brightListener;
    // 设置护眼模式
    public ListenerEye eyeListener;
    /**
     * May be null. getBookIdString then reports "0", and the page-effect code treats a null holder
     * as a book that allows scrolling.
     */
    public BookSource bookHolder;
    /**
     * Swatches are added in this map's iteration order. A null map produces no swatches.
     */
    public Map<String, ThemeItem> themeMap;
    /**
     * The swatch whose ThemeItem key equals this value is drawn as selected when build runs.
     */
    public String selectedThemeKey;
    // 字体大小
    public int fontSize;
    // 最大字体/最小字体
    public int maxFontSize;
    /**
     * build sets both limits from physical screen inches and then lowers the minimum by 5. onAjust
     * clamps fontSize into this range.
     */
    public int minFontSize;
    // 字体名称
    public String fontName;
    // 字体
    public Typeface fontTypeface;
    /**
     * Inflated in build. It is null until then, which is why setResourceByNightOrDay checks it.
     */
    public ViewGroup rootView;
    public TextView brightSysText;
    public ReadMenuDivider divider;
    public Line_BrightSetting brightSettingView;
    public ThemeStyleListener styleItemListener;
    public ListenerFont fontListener;
    public TextView fontNameText;
    public TextView fontSizeText;
    public ImageView fontSizeReduceView;
    public ImageView fontSizeAddView;
    public ViewGroup themeContainer;
    // 阅读翻页效果
    public View.OnClickListener pageEffectListener;
    /**
     * Same codes as the tags build puts on the effect views: 1 page, 2 full, 3 scroll and 0 the
     * null view.
     */
    public int mBookEffectMode;
    public TextView pageTurnPageView;
    public TextView pageTurnFullView;
    public TextView pageTurnScrollView;
    public ImageView pageTurnScrollVipIcon;
    public TextView pageTurnNullView;
    public ImageView adjustStyleIcon;
    public TextView adjustStyleText;
    public ImageView autoPageIcon;
    public TextView autoPageText;
    public ImageView orientationIcon;
    public TextView orientationText;
    public LinearLayout goSettingLayout;
    public TextView goSettingText;
    public ImageView goSettingIcon;
    /**
     * Shared by the style, auto-page, orientation and more-setting entries. Each of those views
     * carries one of the TAG_ string constants, so a single listener can tell them apart.
     */
    public View.OnClickListener buttomClickListener;
    /**
     * 主题item选中Index
     */
    public int selectedThemeIndex;
    /**
     * 来源CHANGE_THEME 主题选择
     */
    public static final int CHANGE_THEME = 1;
    /**
     * Decoded once per instance. addThemeItems overlays it on every swatch except those whose key
     * starts with "theme_bg_yejian".
     */
    public Bitmap checkedBitmap = BitmapFactory.decodeResource(APP.getResources(),
            R.drawable.icon_read_menu_theme_checked);
    public Bitmap checkedNightBitmap = BitmapFactory.decodeResource(
            APP.getResources(), R.drawable.icon_read_menu_theme_checked_night);
    /**
     * Bridges the brightness slider to brightListener. adjust runs as the value changes, and
     * onSeek records the drag for analytics.
     */
    public ListenerSeek seekListener = new ListenerSeek() {

        @Override
        public void adjust(View v, int progress, int action) {
            // Forwards only real changes, so repeated events with the same progress cause no
            // repeated onChangeBright calls.
            if (brightValue != progress) {
                brightValue = progress;
                if (brightListener != null) {
                    brightListener.onChangeBright(brightValue);
                }
            }
        }

        @Override
        public void onSeek(View v, int progress, int action) {
            // Both analytics calls carry the book id, which is "0" when no book is attached.
            SensorsHelper.trackOperationWhileReading(getBookIdString(), "book", "阅读设置",
                    "亮度拖动");
            ClickStatsReporter.reportClick(getBookIdString(), "bright_slide");
        }
    };

    /**
     * Leaves every setting at its default. The init methods and setParams must still run before
     * build.
     */
    public WindowReadMenuSetting(Context context) {
        super(context);
    }

    /**
     * The only constructor that stores a book holder, which the scroll-effect checks and analytics
     * ids depend on.
     */
    public WindowReadMenuSetting(Context context, BookSource bookHolder) {
        super(context);
        this.bookHolder = bookHolder;
    }

    public WindowReadMenuSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadMenuSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Reads only the fields filled by the init methods and setParams, so every one of them must be
     * called first. Calling any of them after build does not change views that already exist.
     */
    @Override
    public void build(int width) {
        super.build(width);
        enableAnimation();
        // Chooses the portrait or landscape layout. Swatch spacing in addThemeItems depends on the
        // same flag.
        if (isVertical) {
            rootView = (ViewGroup) mInflater.inflate(
                    R.layout.pop_read_menu_setting_layout, null);
        } else {
            rootView = (ViewGroup) mInflater.inflate(
                    R.layout.pop_read_menu_setting_layout_h, null);
        }
        rootView.setBackgroundResource(ReadMenuAdapter.getWindowReadMenuBgRes());
        //亮度
        brightSysText = (TextView) rootView.findViewById(R.id.Id_read_menu_bright_sys_tv);
        divider = rootView.findViewById(com.huawei.updatesdk.R.id.divider);

        // 字号
        minFontSize = 20;
        maxFontSize = 60;
        switch (DeviceInfor.mScreenType) {
            case PAD: {
                minFontSize = Util.inToPixel(APP.getAppContext(), 0.15f);
                maxFontSize = Util.inToPixel(APP.getAppContext(), 0.60f);
            }
            break;
            case PHONE:
            default: {
                minFontSize = Util.inToPixel(APP.getAppContext(), 0.08f);
                maxFontSize = Util.inToPixel(APP.getAppContext(), 0.42f);
            }
            break;
        }
        //亮度
        brightSettingView = (Line_BrightSetting) rootView.findViewById(R.id.Id_read_menu_line_brightsetting);
        // The left and right step buttons carry -mMuilt and +mMuilt. With mMuilt at 1, each tap
        // moves brightness by one unit of the 0–100 scale that loadBrightConfig uses.
        Aliquot aliquotL = new Aliquot(0,
                R.drawable.icon_read_menu_reduce_bright, 1);
        Aliquot aliquotR = new Aliquot(0,
                R.drawable.icon_read_menu_add_bright, 0);
        aliquotL.mAliquotValue = -mMuilt;
        aliquotR.mAliquotValue = mMuilt;
        // Uses the values stored by initBrightInfo. If that method was never called, the slider
        // gets 0, 0, 0 and auto off.
        brightSettingView.initBright(
                brightMin, brightMax, brightValue, aliquotL, aliquotR, this.autoBrightness);
        brightSettingView.setListenerSeek(seekListener);
        brightSettingView.setSysBrightClickListener(brightListener);
        brightSettingView.setEysClickListener(eyeListener);
        // 最小字号下调5，且不小于5
        minFontSize -= 5;
        if (minFontSize <= 0) {
            minFontSize = 5;
        }
        //字体
        fontSizeText = (TextView) rootView.findViewById(R.id.Id_read_menu_fontsize_num);
        fontSizeReduceView = (ImageView) rootView.findViewById(R.id.Id_read_menu_reduce_fontsize);
        fontSizeAddView = (ImageView) rootView.findViewById(R.id.Id_read_menu_add_fontsize);
        fontNameText = (TextView) rootView.findViewById(R.id.Id_read_menu_font_name);
        fontNameText.setOnClickListener(fontClickListener);
        fontSizeReduceView.setOnClickListener(fontClickListener);
        fontSizeAddView.setOnClickListener(fontClickListener);
        fontSizeReduceView.setOnLongClickListener(fontLongClickListener);
        fontSizeAddView.setOnLongClickListener(fontLongClickListener);
        fontNameText.setText(fontName);
        // 设置新安装字体typeface
        try {
            fontTypeface = Typeface.createFromFile(FontFileUtil.getFontPath());
        } catch (Exception ignored) {
        }
        if (fontTypeface != null) {
            fontNameText.setTypeface(fontTypeface);
        }
        // Shows the size from initFontInfo as given. It is not clamped until the first onAjust.
        setFontSizeText(fontSize);
        themeContainer = (ViewGroup) rootView.findViewById(R.id.Id_window_theme_layout);
        // Requires themeContainer to have been found just before, because the swatches are added
        // into it.
        addThemeItems(getContext());
        //翻页效果
        pageTurnPageView = (TextView) rootView.findViewById(R.id.pageturn_effect_page_id);
        pageTurnFullView = (TextView) rootView.findViewById(R.id.pageturn_effect_full_id);
        pageTurnScrollView = (TextView) rootView.findViewById(R.id.pageturn_effect_scroll_id);
        pageTurnScrollVipIcon = (ImageView) rootView.findViewById(R.id.pageturn_effect_scroll_vip_id);
        pageTurnNullView = (TextView) rootView.findViewById(R.id.pageturn_effect_null_id);
        // These tags are the same effect codes that setPageEffectItemSelector accepts, so
        // pageEffectListener can recover the chosen effect from the view it is handed.
        pageTurnPageView.setTag(1);
        pageTurnFullView.setTag(2);
        pageTurnScrollView.setTag(3);
        pageTurnNullView.setTag(0);
        pageTurnPageView.setOnClickListener(pageEffectListener);
        pageTurnFullView.setOnClickListener(pageEffectListener);
        pageTurnScrollView.setOnClickListener(pageEffectListener);
        pageTurnNullView.setOnClickListener(pageEffectListener);
        // Runs after the four effect views are found, because it sets the icon next to the scroll
        // option.
        updateReadIcon();
        setPageEffectItemSelector(this.mBookEffectMode);
        //调整背景
        adjustStyleIcon = rootView.findViewById(R.id.Id_read_menu_adjust_style_iv);
        adjustStyleText = rootView.findViewById(R.id.Id_read_menu_adjust_style_tv);
        // Icon and text share one tag, so tapping either one reaches buttomClickListener as the
        // same action.
        adjustStyleIcon.setTag(TAG_ADJUST_STYLE);
        adjustStyleText.setTag(TAG_ADJUST_STYLE);
        adjustStyleIcon.setOnClickListener(buttomClickListener);
        adjustStyleText.setOnClickListener(buttomClickListener);

        //自动翻页
        autoPageIcon = rootView.findViewById(R.id.Id_read_menu_autopage_iv);
        autoPageText = rootView.findViewById(R.id.Id_read_menu_autopage_tv);
        autoPageIcon.setTag(TAG_AUTO_PAGE);
        autoPageText.setTag(TAG_AUTO_PAGE);
        autoPageIcon.setOnClickListener(buttomClickListener);
        autoPageText.setOnClickListener(buttomClickListener);
        //自动翻页 end

        //屏幕方向
        orientationIcon = rootView.findViewById(R.id.Id_read_menu_orientation_iv);
        orientationText = rootView.findViewById(R.id.Id_read_menu_orientation_tv);
        orientationIcon.setTag(TAG_ADJUST_SCREEN);
        orientationText.setTag(TAG_ADJUST_SCREEN);
        orientationIcon.setOnClickListener(buttomClickListener);
        orientationText.setOnClickListener(buttomClickListener);
        //屏幕方向 end

        //更多设置
        goSettingLayout = rootView.findViewById(R.id.Id_read_menu_go_setting_layout);
        goSettingLayout.setTag(TAG_MORE_SETTING);
        goSettingLayout.setOnClickListener(buttomClickListener);
        goSettingText = goSettingLayout.findViewById(R.id.Id_read_menu_go_setting);
        goSettingIcon = goSettingLayout.findViewById(R.id.Id_read_menu_go_setting_icon);
        //更多设置 end

        updateOrientationText();
        updateVipIcons();
        updateEyeStatus();
        // Adds the notch offset to the left padding only, and keeps the other three sides.
        rootView.setPadding(rootView.getPaddingLeft() + NotchScreenHelper.getNotchOffset(), rootView.getPaddingTop(),
                rootView.getPaddingRight(), rootView.getPaddingBottom());
        addButtom(rootView);

        // Runs last so that every view found above receives the current day or night resources.
        setResourceByNightOrDay();
    }

    /**
     * Picks one of four icon sets, VIP or not crossed with portrait or landscape. vipOverride
     * forces the VIP set whatever PrivilegeManager reports.
     */
    private void updateVipIcons() {
        if (vipOverride || PrivilegeManager.getInstance().isVipAvailable(false)) {
            autoPageIcon.setImageResource(ReadMenuAdapter.getReadMenuAutoPageVipRes());
            if (isVertical) {
                orientationIcon.setImageResource(ReadMenuAdapter.getReadMenuVerticalVipRes());
            } else {
                orientationIcon.setImageResource(ReadMenuAdapter.getReadMenuHoriVipRes());

            }
        } else {
            autoPageIcon.setImageResource(ReadMenuAdapter.getReadMenuAutoPageUnVipRes());
            if (isVertical) {
                orientationIcon.setImageResource(ReadMenuAdapter.getReadMenuVerticalUnVipRes());
            } else {
                orientationIcon.setImageResource(ReadMenuAdapter.getReadMenuHoriUnVipRes());
            }
        }
    }

    private void setFontSizeText(int mFontSize) {
        fontSizeText.setText(String.valueOf(mFontSize));
    }

    /**
     * Shows the portrait or landscape label to match isVertical.
     */
    private void updateOrientationText() {
        if (orientationText != null) {
            orientationText.setText(APP.getString(isVertical ? R.string.read_menu_screen_port : R.string.read_menu_screen_hori));
        }
    }

    /**
     * Uses the same VIP test as updateVipIcons to choose the badge shown beside the scroll effect.
     */
    private void updateReadIcon() {
        if (vipOverride || PrivilegeManager.getInstance().isVipAvailable(false)) {
            pageTurnScrollVipIcon.setImageResource(ReadMenuAdapter.getReadMenuIconVipRes());
        } else {
            pageTurnScrollVipIcon.setImageResource(ReadMenuAdapter.getReadMenuIconUnVipRes());
        }
    }

    /**
     * Gives the analytics id for this book, with "0" as a fallback when there is no holder or book
     * item.
     */
    private String getBookIdString() {
        if (this.bookHolder == null || this.bookHolder.getBookItem() == null) {
            return "0";
        }
        return String.valueOf(this.bookHolder.getBookItem().mBookID);
    }
    /**
     * addThemeItems passes style.isImage as isDefault and style.imagePath as key. An image theme
     * therefore yields its image path. A color theme yields the color in hex, so 0xFFF5E9D0 gives
     * "fff5e9d0", with eight digits because the alpha byte makes the int negative.
     */
    private String resolveThemeKey(int color, boolean isDefault, String key) {
        if (isDefault) {
            return key;
        }
        return Integer.toHexString(color);
    }

    /**
     * 按当前日夜模式读取亮度配置并刷新亮度控件
     */
    private void loadBrightConfig() {
        // Night mode and day mode keep separate auto flags and levels. A stored fraction of 0.35
        // becomes 35, and the cast truncates 0.999 down to 99.
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightValue = (int) (ConfigMgr.getInstance().getReadConfig().mBrightnessForNight * 100.0f);
        } else {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightValue = (int) (ConfigMgr.getInstance().getReadConfig().mBrightness * 100.0f);
        }
        // The slider is refreshed only after build has created it. Before that, only the fields
        // change.
        if (brightSettingView != null) {
            brightSettingView.updateBright(autoBrightness, brightValue);
        }
    }


    /**
     * 设置主题item
     */
    private void addThemeItems(Context context) {
        // With no map, no swatches are added and selectedThemeIndex stays as it was.
        if (themeMap == null) return;
        // count goes up only when a view is actually added. This makes it both the insert position
        // and an index that matches themeContainer's children, even when entries are skipped.
        int count = 0;
        for (Map.Entry entry : themeMap.entrySet()) {
            ThemeItem item = (ThemeItem) entry.getValue();
            LOG.I(TAG, "summary:" + item.name + " " + item.key);
            //选中
            boolean checked = item.key.equals(selectedThemeKey);
            boolean yejian = item.key.startsWith("theme_bg_yejian");
            // 屏蔽用户自定义主题
            if ((TextUtils.isEmpty(item.key)) || item.key.startsWith("theme_user")) {
                continue;
            }
            ImageStyleView itemView = new ImageStyleView(context);

            ThemeStyle style = ThemeStyle.fromKey(item.key);
            //整理图片及颜色
            Bitmap bm = null;
            // Image lookup order is the cached imageUrl first, then the style's own imagePath for
            // image styles. Color styles with no cached image show only their color.
            if (!StringUtils.isEmpty(item.imageUrl)) {
                bm = VolleyLoader.getInstance().get(APP.getAppContext(), item.imageUrl);
            }
            if (bm == null) {
                // 没有取到缓存图片且原始主题为图片时，使用原始主题图片
                if (style.isImage) {
                    bm = VolleyLoader.getInstance().get(APP.getAppContext(), style.imagePath);
                    if (bm != null) {
                        itemView.setBitmap(bm, true);
                    }
                }
            } else {
                itemView.setBitmap(bm, true);
            }
            String key = resolveThemeKey(style.color, style.isImage, style.imagePath);
            // Swatches whose key starts with "theme_bg_yejian" are parsed as "night" and get no
            // checked overlay. All others are parsed from resolveThemeKey and show checkedBitmap
            // when selected.
            if (yejian) {
                itemView.setType(1, ColorParser.parse("night"));
            } else {
                itemView.setType(1, ColorParser.parse(key));
                itemView.setSelectBitmap(checkedBitmap);
            }
            itemView.setColor(style.color);

            itemView.setIsSelect(checked);
            //夜间模式设置透明度
            if (PluginRely.getEnableNight() && !yejian) {
                itemView.setAlpha(0.2f);
            } else {
                itemView.setAlpha(1f);
            }
            if (checked) selectedThemeIndex = count;

            // Each swatch is a 28 dp square. The right margin is 20 dp in portrait and 40 dp in
            // landscape.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(Util.dipToPixel2(getContext(), 28),
                    Util.dipToPixel2(getContext(), 28));
            if (isVertical) {
                itemParams.rightMargin = Util.dipToPixel2(getContext(), 20); //竖屏横向元素间距20
            } else {
                itemParams.rightMargin = Util.dipToPixel2(getContext(), 40);//横屏横向元素间距40
            }
            // The ThemeItem is kept as the tag, because themeClickListener, changeThemeSelected
            // and setResourceByNightOrDay all read it back from the view.
            itemView.setTag(item);
            itemView.setOnClickListener(themeClickListener);
            themeContainer.addView(itemView, count, itemParams);
            count++;
        }
    }

    /**
     * Marks the swatch whose key matches as selected and clears the rest. If no key matches, all
     * are cleared and selectedThemeIndex keeps its old value. Before build, themeContainer is null
     * and the loop does nothing.
     */
    public void changeThemeSelected(ThemeItem themeItem) {
        if (themeItem == null) return;

        int count = themeContainer == null ? 0 : themeContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = themeContainer.getChildAt(i);
            ThemeItem item = (ThemeItem) itemView.getTag();
            ImageStyleView styleView = (ImageStyleView) itemView;
            boolean checked = themeItem.key.equals(item.key);
            styleView.setIsSelect(checked);
            if (checked) selectedThemeIndex = i;
            styleView.postInvalidate();
        }
    }

    /**
     * Only stores the values. build reads them once to set up the slider and its system-brightness
     * and eye-protection listeners.
     */
    public void initBrightInfo(int min, int max, int value, boolean auto, ListenerBright listener, ListenerEye eye) {
        this.brightMin = min;
        this.brightMax = max;
        this.brightValue = value;
        this.autoBrightness = auto;
        this.brightListener = listener;
        this.eyeListener = eye;
    }

    /**
     * fontClickListener calls tryLoadFont on the listener stored here without checking it, so this
     * method is expected to run before the font name can be tapped.
     */
    public void initFontInfo(int fontSize, String fontName, ListenerFont listener) {
        this.fontSize = fontSize;
        this.fontName = fontName;
        this.fontListener = listener;
    }

    /**
     * The effect becomes the first selection in build, and the listener is attached to all four
     * effect views.
     */
    public void initPageEffectInfo(int effect, View.OnClickListener listener) {
        this.mBookEffectMode = effect;
        this.pageEffectListener = listener;
    }

    /**
     * Both are read once by addThemeItems during build.
     */
    public void initThemeInfo(String selectedKey, Map<String, ThemeItem> map) {
        this.themeMap = map;
        this.selectedThemeKey = selectedKey;
    }

    /**
     * 字体设置调整
     *
     * @return 是否已到达字号上下限
     */
    public boolean onAjust(int key) {
        boolean rs = false;
        fontSize += key;
        if (fontSize > maxFontSize) {
            fontSize = maxFontSize;
            rs = true;
        } else if (fontSize < minFontSize) {
            fontSize = minFontSize;
            rs = true;
        }
        setFontSizeText(fontSize);
        return rs;
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
    }

    @Override
    public void onEnterAnimation() {
        super.onEnterAnimation();
    }


    /**
     * 调整字号
     */
    private void adjustFontRepeatedly(final View v, final int increment) {
        onAjust(increment);
        if (v.isPressed()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adjustFontRepeatedly(v, increment);
                }
            }, 100);
        } else {
            postFontSizeMessage();
        }
    }

    /**
     * 长按连续调整字号
     */
    public View.OnLongClickListener fontLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so Android does not also deliver a click to
            // fontClickListener for the same touch.
            if (v == fontSizeReduceView) {
                adjustFontRepeatedly(v, -1);
            } else if (v == fontSizeAddView) {
                adjustFontRepeatedly(v, 1);
            }
            return true;
        }
    };

    /**
     * 按钮字号/字体
     */
    public View.OnClickListener fontClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Views are told apart by id. The name opens font loading, and the two buttons step
            // the size by one.
            if (v.getId() == R.id.Id_read_menu_font_name) {
                fontListener.tryLoadFont();
                ClickStatsReporter.reportClickWithValue(getBookIdString(), "font_type", fontName);
            } else if (v.getId() == R.id.Id_read_menu_reduce_fontsize) {
                // At a limit, the user sees a toast and no size message is posted, because the
                // size did not change in a useful way.
                if (onAjust(-1)) {
                    APP.showToast(R.string.toast_font_reach_min);
                } else {
                    postFontSizeMessage();
                }
                SensorsHelper.trackOperationWhileReading(getBookIdString(), "book", "阅读设置", "字体调小");
                ClickStatsReporter.reportClick(getBookIdString(), "font_small");
            } else if (v.getId() == R.id.Id_read_menu_add_fontsize) {
                if (onAjust(1)) {
                    APP.showToast(R.string.toast_font_reach_max);
                } else {
                    postFontSizeMessage();
                }
                SensorsHelper.trackOperationWhileReading(getBookIdString(), "book", "阅读设置", "字体调大");
                ClickStatsReporter.reportClick(getBookIdString(), "font_big");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * Message code for a pending font-size notification.
     */
    public static final int MSG_FONT_SIZE = 3;
    /**
     * Removing any pending message before sending a new one means taps that come within 100 ms of
     * each other produce one onChangeFontSize call, carrying the latest fontSize.
     */
    private void postFontSizeMessage() {
        handler.removeMessages(MSG_FONT_SIZE);
        handler.sendEmptyMessageDelayed(MSG_FONT_SIZE, 100);
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates this window, so the
     * font listener is called on that thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_FONT_SIZE) {
                if (fontListener != null) {
                    fontListener.onChangeFontSize(fontSize);
                }
            }
        }
    };

    /**
     * 主题监听
     */
    public View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Night mode is read before the style listener runs, so a theme that switches night
            // mode can be detected afterwards.
            ThemeItem defthemeItem = (ThemeItem) v.getTag();
            boolean night = PluginRely.getEnableNight();
            // Nothing is refreshed unless a style listener exists and returns true for the tapped
            // item.
            if (styleItemListener != null && styleItemListener.onStyleSelected(defthemeItem, CHANGE_THEME)) {
                if (night != PluginRely.getEnableNight()) {
                    // 夜间模式变化时刷新
                    refreshWhenNightChanged();
                }
                if (defthemeItem != null) {
                    changeThemeSelected(defthemeItem);
                    //主题变化时保持自动亮度开关状态
                    boolean autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
                    ConfigMgr.getInstance().getReadConfig().enableAutoBrightness(autoBrightness);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    // 主题
    public void setListenerStyleItem(ThemeStyleListener styleListener) {
        this.styleItemListener = styleListener;
    }


    /**
     * 翻页效果
     *
     * @param effect 翻页效果，对应各选项的tag
     */
    public void setPageEffectItemSelector(int effect) {
        // Landscape combined with the two-page setting always selects the page view, whatever
        // effect is passed. Codes outside 0–3 call nothing and leave the previous selection as it
        // is.
        boolean isAutoPortrait = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        Configuration config = getResources().getConfiguration();
        boolean isLandscape = false;
        if (config != null) {
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        if (isLandscape && isAutoPortrait) {
            setPageItemSelector(pageTurnPageView);
        } else if (effect == 1) {
            setPageItemSelector(pageTurnPageView);
        } else if (effect == 2) {
            setPageItemSelector(pageTurnFullView);
        } else if (effect == 3) {
            // 书籍不支持滚动翻页时选中分页效果
            if (bookHolder == null || (!bookHolder.isScrollUnsupported() && !bookHolder.isScrollRestricted())) {
                setPageItemSelector(pageTurnScrollView);
            } else {
                setPageItemSelector(pageTurnPageView);
            }
        } else if (effect == 0) {
            setPageItemSelector(pageTurnNullView);
        }
    }

    /**
     * Must be set before build, which attaches it to the bottom entries.
     */
    public void setButtomClickListener(View.OnClickListener listener) {
        this.buttomClickListener = listener;
    }

    /**
     * reset 所有状态，设置 currentView 为 selected。
     */
    public void setPageItemSelector(View v) {
        pageTurnPageView.setSelected(false);
        pageTurnFullView.setSelected(false);
        pageTurnScrollView.setSelected(false);
        pageTurnNullView.setSelected(false);
        pageTurnPageView.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());
        pageTurnFullView.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());
        pageTurnScrollView.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());
        pageTurnNullView.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());
        // 双页模式
        boolean isAutoPortrait = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        Configuration config = getResources().getConfiguration();
        boolean isLandscape = false;
        if (config != null) {
            isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        // In two-page landscape only the page option stays at full alpha, which matches the forced
        // choice in setPageEffectItemSelector.
        if (isLandscape && isAutoPortrait) {
            pageTurnPageView.setAlpha(1);
            pageTurnFullView.setAlpha(0.4f);
            pageTurnScrollView.setAlpha(0.4f);
            pageTurnNullView.setAlpha(0.4f);
        } else {
            pageTurnPageView.setAlpha(1);
            pageTurnFullView.setAlpha(1);
            pageTurnNullView.setAlpha(1);
            if (bookHolder != null && (bookHolder.isScrollUnsupported() || bookHolder.isScrollRestricted())) {
                pageTurnScrollView.setAlpha(0.4f);
            } else {
                pageTurnScrollView.setAlpha(1);
            }
        }

        if (v != null && v instanceof TextView) {
            TextView tv = ((TextView) v);
            tv.setSelected(true);
            tv.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeSelectedTextColor());
        }
    }

    /**
     * Helper for the null guards in setResourceByNightOrDay.
     */
    public boolean isNotNull(View view) {
        return view != null;
    }

    /**
     * Invalidates the bottom layout's children only while that layout is visible, then re-applies
     * the day or night resources to the window's own views.
     */
    public void refreshWhenNightChanged() {
        //刷新底部布局子视图
        View buttomView = mButtomLayout;
        if (buttomView != null && buttomView.getVisibility() == View.VISIBLE) {
            int count = mButtomLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                View subView = mButtomLayout.getChildAt(i);
                subView.invalidate();
            }
        }
        //其他控件
        setResourceByNightOrDay();
    }

    /**
     * Reapplies backgrounds, icons and colors for the current mode. For each effect option, the
     * selected or unselected text color is chosen from isSelected(), so the current choice is kept
     * across a mode change.
     */
    public void setResourceByNightOrDay() {
        if (isNotNull(rootView)) {
            rootView.setBackgroundResource(ReadMenuAdapter.getWindowReadMenuBgRes());
        }
        if (isNotNull(brightSettingView)) {
            brightSettingView.setResourceByNightOrDay();
        }
        if (isNotNull(fontSizeReduceView)) {
            fontSizeReduceView.setImageResource(ReadMenuAdapter.getReadMenuReduceFontRes());
        }
        if (isNotNull(fontSizeAddView)) {
            fontSizeAddView.setImageResource(ReadMenuAdapter.getReadMenuAddFontRes());
        }
        // 翻页设置

        if (isNotNull(pageTurnPageView)) {
            pageTurnPageView.setBackgroundResource(ReadMenuAdapter.getReadMenuTurnTypeRes());
            if (pageTurnPageView.isSelected()) {
                pageTurnPageView.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeSelectedTextColor());
            } else {
                pageTurnPageView.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());
            }
        }
        if (isNotNull(pageTurnFullView)) {
            pageTurnFullView.setBackgroundResource(ReadMenuAdapter.getReadMenuTurnTypeRes());
            if (pageTurnFullView.isSelected()) {
                pageTurnFullView.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeSelectedTextColor());
            } else {
                pageTurnFullView.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());
            }
        }
        if (isNotNull(pageTurnScrollView)) {
            pageTurnScrollView.setBackgroundResource(ReadMenuAdapter.getReadMenuTurnTypeRes());
            if (pageTurnScrollView.isSelected()) {
                pageTurnScrollView.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeSelectedTextColor());
            } else {
                pageTurnScrollView.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());
            }
        }
        if (isNotNull(pageTurnNullView)) {
            pageTurnNullView.setBackgroundResource(ReadMenuAdapter.getReadMenuTurnTypeRes());
            if (pageTurnNullView.isSelected()) {
                pageTurnNullView.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeSelectedTextColor());
            } else {
                pageTurnNullView.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());
            }
        }
        updateVipIcons();
        updateReadIcon();

        if (isNotNull(divider)) {
            divider.refreshResource();
        }

        if (isNotNull(brightSysText)) {
            brightSysText.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
        }
        if (isNotNull(fontNameText)) {
            fontNameText.setTextColor(ReadMenuAdapter.getReadMenuTextColor());
            Drawable rightDrawable = Util.getDrawable(ReadMenuAdapter.getReadMenuMoreRes());
            fontNameText.setCompoundDrawables(null, null, rightDrawable, null);
        }
        if (isNotNull(themeContainer)) {
            int count = themeContainer.getChildCount();
            // This return only ends the swatch block, which is the last step of the method.
            if (count <= 0) return;
            for (int i = 0; i < count; i++) {
                View item = themeContainer.getChildAt(i);
                ThemeItem themeItem = (ThemeItem) item.getTag();
                // Same dimming rule as addThemeItems. Night swatches and untagged views stay at
                // full alpha.
                if (PluginRely.getEnableNight() && themeItem != null && !themeItem.key.startsWith("theme_bg_yejian")) {
                    item.setAlpha(0.2f);
                } else {
                    item.setAlpha(1f);
                }
            }
        }
    }


    /**
     * Copies the eye-protection setting from the read config to the slider once it exists.
     */
    public void updateEyeStatus() {
        if (brightSettingView != null) {
            brightSettingView.setProtectEyes(ConfigMgr.getInstance().getReadConfig().mProtectEyes);
        }
    }


    /**
     * isVertical chooses the layout, icons and margins in build, so this must be called first.
     */
    public void setParams(boolean _vipOverria, boolean _isVetical) {
        vipOverride = _vipOverria;
        isVertical = _isVetical;
    }

    /**
     * Asks the swatch container's parent scroll view to bring the swatch at selectedThemeIndex
     * into view. It depends on that index having been set by addThemeItems or changeThemeSelected.
     */
    public void scrollTheme() {
        LinearLayout view = (LinearLayout) themeContainer.getChildAt(selectedThemeIndex);
        HorizontalScrollView container = (HorizontalScrollView) themeContainer.getParent();
        container.requestChildFocus(themeContainer, view);
    }

    /**
     * Overridden with an empty body, so calling it on this window does nothing.
     */
    @Override
    public void addBottomBackground() {
    }

}
