/*
 * Shows a panel with three spacing rows (compressed, normal, loose) where the reader picks a
 * line-spacing style. initStyleInfo has to be called before build, because build reads the stored
 * style map and current style key to tag each row with its ReadStyleItem and mark the current one
 * selected. A row tap updates the row icons through changeStyleSelected and passes the tagged item
 * with CHANGE_STYLE to the StyleItemListener. Closing reports a label for whichever row's icon is
 * selected to the AdjustStyleCloseListener.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ReadStyleItem;
import com.torbedor.iReader.tools.DeviceFlags;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.extension.view.listener.AdjustStyleCloseListener;
import com.torbedor.iReader.ui.extension.view.listener.StyleItemListener;

import java.util.Map;

/**
 * 自定义间距弹窗
 */
public class WindowAdjustStyle extends WindowBase {


    /**
     * 切换间距消息ID
     */
    public final static int CHANGE_STYLE = 2;
    private ImageView mAdjustStyleReturn;
    private TextView mAdjustStyleTitle;
    private boolean nightMode;
    /**
     * Style items supplied by initStyleInfo; build walks its values and matches each one to a row
     * by its resolved name, not by map key.
     */
    private Map<String, ReadStyleItem> styleItems;
    /**
     * Read only by getStyle2Layout, which searches its values by themeKey.
     */
    private Map<String, ReadStyleItem> layOutStyleItemsMap;
    /**
     * Theme key of the style in use; a row starts selected when its item's themeKey equals this.
     */
    private String curStyle;
    private RelativeLayout compressed;
    private RelativeLayout normal;
    private RelativeLayout looseness;
    /**
     * Each row has a preview image and a selection mark, and both always receive the same selected
     * state.
     */
    private ImageView compressed_iv;
    private ImageView compressed_select_iv;
    private ImageView normal_iv;
    private ImageView normal_select_iv;
    private ImageView looseness_iv;
    private ImageView looseness_select_iv;
    private StyleItemListener styleItemsListener;
    private AdjustStyleCloseListener closeListener;
    /**
     * 间距选择监听
     */
    private View.OnClickListener styleListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The tag is the ReadStyleItem that build attached to this row.
            ReadStyleItem item = (ReadStyleItem) v.getTag();
            changeStyleSelected(item);
            if (styleItemsListener != null) {
                styleItemsListener.onStyleChanged(item, CHANGE_STYLE);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public WindowAdjustStyle(Context context) {
        super(context);
    }

    public WindowAdjustStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowAdjustStyle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Empty override keeps WindowBase.build from painting the bottom bar with the default menu
     * color; this panel sets its own background in build.
     */
    @Override
    protected void addBottomBackground() {

    }

    @Override
    public void build(int height) {
        // super.build runs first, which also invokes the empty addBottomBackground above.
        super.build(height);
        enableAnimation();
        ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.read_menu_adjust_style_layout, null);
        mAdjustStyleReturn = layout.findViewById(R.id.Id_adjust_style_return_iv);
        mAdjustStyleTitle = layout.findViewById(R.id.Id_adjust_style_title);
        TextView compressed_title = layout.findViewById(R.id.Id_compressed_title);
        TextView normal_title = layout.findViewById(R.id.Id_normal_title);
        TextView looseness_title = layout.findViewById(R.id.Id_loose_title);
        layout.setBackground(ReadMenuAdapter.getAdjustStyleBgRes());
        compressed = layout.findViewById(R.id.Id_adjust_style_compressed_layout);
        normal = layout.findViewById(R.id.Id_adjust_style_normal_layout);
        looseness = layout.findViewById(R.id.Id_adjust_style_loose_layout);

        compressed_iv = layout.findViewById(R.id.Id_read_menu_compressed_style_iv);
        compressed_select_iv = layout.findViewById(R.id.Id_read_menu_compressed_style_select_iv);
        normal_iv = layout.findViewById(R.id.Id_read_menu_normal_style_iv);
        normal_select_iv = layout.findViewById(R.id.Id_read_menu_normal_style_select_iv);
        looseness_iv = layout.findViewById(R.id.Id_read_menu_loose_style_iv);
        looseness_select_iv = layout.findViewById(R.id.Id_read_menu_loose_style_select_iv);

        // The layout is attached before the loop; the loop only tags rows and sets their selected
        // state.
        addButtom(layout);
        if (styleItems != null) {
            // Each item's stringKey resolves to a localized name, falling back to the def string,
            // and that name picks the row: publish to normal, fresh to loose, def to compressed,
            // while theme_user and web items get no row. For example, an item named fresh whose
            // themeKey equals curStyle becomes the loose row's tag with both loose icons selected.
            // If two items resolve to the same name, the later one in iteration order overwrites
            // that row's tag and selection.
            for (Map.Entry<String, ReadStyleItem> entry : styleItems.entrySet()) {
                ReadStyleItem item = entry.getValue();
                String key = APP.getString(item.stringKey, APP.getString(R.string.def));
                boolean isSelect = item.themeKey.equals(curStyle);
                if (item.themeKey.startsWith("theme_user")) {
                } else if (key.equals(APP.getString(R.string.publish))) {
                    normal.setTag(item);
                    normal_select_iv.setSelected(isSelect);
                    normal_iv.setSelected(isSelect);
                } else if (key.equals(APP.getString(R.string.web))) {
                } else if (key.equals(APP.getString(R.string.fresh))) {
                    looseness.setTag(item);
                    looseness_iv.setSelected(isSelect);
                    looseness_select_iv.setSelected(isSelect);
                } else if (key.equals(APP.getString(R.string.def))) {
                    compressed.setTag(item);
                    compressed_select_iv.setSelected(isSelect);
                    compressed_iv.setSelected(isSelect);
                }
            }
        }
        // Moves the content right by the device's left inset and keeps the layout's other padding
        // unchanged.
        layout.setPadding(layout.getPaddingLeft() + DeviceFlags.getLeftInset(), layout.getPaddingTop(), layout.getPaddingRight(),
                layout.getPaddingBottom());
        compressed.setOnClickListener(styleListener);
        normal.setOnClickListener(styleListener);
        looseness.setOnClickListener(styleListener);

        mAdjustStyleReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                close();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // All three selection marks share one resource, so they look alike except for the selected
        // state set in the loop.
        mAdjustStyleReturn.setImageResource(ReadMenuAdapter.getAdjustStyleBackIconRes());
        int compressed_res = ReadMenuAdapter.getCompressedRes();
        int normal_res = ReadMenuAdapter.getNormalRes();
        int looseness_res = ReadMenuAdapter.getLooseRes();
        int rowSelectRes = ReadMenuAdapter.getAdjustRowSelectRes();
        compressed_iv.setImageResource(compressed_res);
        compressed_select_iv.setImageResource(rowSelectRes);
        normal_iv.setImageResource(normal_res);
        normal_select_iv.setImageResource(rowSelectRes);
        looseness_iv.setImageResource(looseness_res);
        looseness_select_iv.setImageResource(rowSelectRes);

        int textColor = ReadMenuAdapter.getMenuTextColor();
        mAdjustStyleTitle.setTextColor(textColor);
        compressed_title.setTextColor(textColor);
        normal_title.setTextColor(textColor);
        looseness_title.setTextColor(textColor);
    }

    /**
     * 设置选择间距
     *
     * @param item
     */
    public void changeStyleSelected(ReadStyleItem item) {
        // An item without a stringKey is ignored, and the current selection is kept.
        if (item == null || item.stringKey == null) return;
        // Unlike build, there is no def fallback here, so a key matching none of the three names
        // leaves every flag false.
        String key = APP.getString(item.stringKey, "");
        LOG.E("lyy_adjustStyle", "selected style is: " + key);
        boolean isCompressed = false;
        boolean isNormal = false;
        boolean isLoose = false;
        if (key.equals(APP.getString(R.string.publish))) {
            isNormal = true;
        } else if (key.equals(APP.getString(R.string.fresh))) {
            isLoose = true;
        } else if (key.equals(APP.getString(R.string.def))) {
            isCompressed = true;
        }

        // At most one row ends up selected; all six icons are rewritten on every call.
        compressed_select_iv.setSelected(isCompressed);
        compressed_iv.setSelected(isCompressed);

        looseness_iv.setSelected(isLoose);
        looseness_select_iv.setSelected(isLoose);

        normal_select_iv.setSelected(isNormal);
        normal_iv.setSelected(isNormal);
    }

    @Override
    public void close() {
        // The base close runs first. The label then comes from the icon state: compressed is
        // checked first, then loose, and anything else, including no row selected, reports the
        // normal label.
        super.close();
        if (closeListener != null) {
            String result = "";
            if (compressed_iv.isSelected()) {
                result = "紧密";
            } else if (looseness_iv.isSelected()) {
                result = "宽松";
            } else {
                result = "正常";
            }
            closeListener.onStyleClosed(result);
        }

    }

    /**
     * 存储选中样式
     *
     * @param nightMode
     * @param curStyleKey
     * @param styleItems
     * @param layOutStyleItemsMap
     */
    public void initStyleInfo(boolean nightMode, String curStyleKey, Map<String, ReadStyleItem> styleItems, Map<String, ReadStyleItem> layOutStyleItemsMap) {
        // Only stores the values and redraws nothing, so call this before build for the rows to
        // show them.
        this.nightMode = nightMode;
        this.curStyle = curStyleKey;
        this.styleItems = styleItems;
        this.layOutStyleItemsMap = layOutStyleItemsMap;
    }

    /**
     * Linear search of layOutStyleItemsMap's values for the first item whose themeKey equals the
     * argument; returns null when none matches. The argument is the receiver of equals, so it must
     * be non-null, and initStyleInfo must have set the map.
     */
    public ReadStyleItem getStyle2Layout(String themeKey) {
        for (Map.Entry<String, ReadStyleItem> entry : layOutStyleItemsMap.entrySet()) {
            ReadStyleItem item = entry.getValue();
            if (themeKey.equals(item.themeKey)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Replaces any previous listener; with null, row taps still update the icons but report
     * nothing.
     */
    public void setListenerStyleItem(StyleItemListener listener) {
        styleItemsListener = listener;
    }

    public void setListenerClose(AdjustStyleCloseListener listener) {
        closeListener = listener;
    }

}
