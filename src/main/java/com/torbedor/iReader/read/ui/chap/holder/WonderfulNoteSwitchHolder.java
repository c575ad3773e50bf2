/*
 * Renders a list row with a title and an on/off image button that shows or hides notes in the
 * reader's chapter panel, and reports taps on it. The constructor that takes a ReadPageConfig
 * inflates the layout and reads the book model and theme color from that config. bindData then
 * takes the closed state from the same config, sets the button image and applies the theme color.
 * A tap flips the local state, redraws the image, passes the row position to the item click
 * listener and sends a click analytics event.
 */
package com.torbedor.iReader.read.ui.chap.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.idea.bean.WonderfulNote;
import com.torbedor.iReader.read.Book.BookModel;
import com.torbedor.iReader.read.ui.chap.ReadPageConfig;

public class WonderfulNoteSwitchHolder extends BaseHolder<NoteBean> implements View.OnClickListener {
    private TextView titleView;
    private ImageView switchButton;
    private View topShadow;
    private WonderfulNote note;
    /**
     * True means the notes show as closed; each bind copies it from
     * ReadPageConfig.isWonderfulNoteClosed, and a tap flips only this local copy, since this class
     * never writes the config.
     */
    private boolean switchOn = false;
    private ReadPageConfig readPageConfig;
    private BookModel bookModel;
    /**
     * Stays zero without a config, and zero makes applyTheme leave the layout's own colors
     * untouched.
     */
    private int themeColor;

    public WonderfulNoteSwitchHolder(Context context, ReadPageConfig readPageConfig) {
        this(context, View.inflate(context, R.layout.wonderful_note_switch_layout, null));
        this.readPageConfig = readPageConfig;
        if (readPageConfig != null) {
            bookModel = readPageConfig.getBookModel();
            themeColor = readPageConfig.getThemeColor();
        }
    }

    public WonderfulNoteSwitchHolder(Context context, View view) {
        super(context, view);
    }

    @Override protected void bindViews(View view) {
        switchButton = view.findViewById(R.id.switch_button);
        switchButton.setOnClickListener(this);

        titleView = view.findViewById(R.id.title);

        topShadow = view.findViewById(R.id.top_shadow);
    }

    @Override public void bindData(NoteBean noteBean, int position) {
        super.bindData(noteBean, position);
        if (noteBean != null) {
            this.note = (WonderfulNote) noteBean;
            if (readPageConfig != null ) {
                switchOn = readPageConfig.isWonderfulNoteClosed();
            }
            updateSwitchImage();
            applyTheme();
        }
    }

    private void updateSwitchImage() {
        if (switchOn) {
            switchButton.setImageResource(R.drawable.icon_wonderful_note_close);
        } else {
            switchButton.setImageResource(R.drawable.icon_wonderful_note_open);
        }
    }

    @Override protected void applyTheme() {
        if (themeColor != 0) {
            titleView.setTextColor(themeColor);
            // shadow keeps the theme's RGB with a tenth of its alpha
            int shadowColor = themeColor & 0xFFFFFF;
            // Example: themeColor 0xFF336699 gives alpha 255 × 0.1 = 25.5, truncated to 25 (0x19),
            // so the shadow is 0x19336699; adding works like OR here because the RGB part never
            // reaches the top byte.
            int alpha = (int) ((themeColor >>> 24) * 0.1f);
            topShadow.setBackgroundColor((alpha << 24) + shadowColor);
        }
    }

    @Override @SensorsDataInstrumented
    public void onClick(View v) {
        if (v == switchButton) {
            // Without a listener a tap changes neither state nor image, and only the autotrack
            // call below still runs.
            if (itemClickListener != null) {
                switchOn = !switchOn;
                updateSwitchImage();
                itemClickListener.onClick(position);

                //埋点
                trackClickEvent(switchOn);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * isClose is the state after the toggle, so the event records the state the user switched to.
     */
    private void trackClickEvent(boolean isClose) {
        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("page_type", "read_note");
        params.put("page_name", "阅读页目录想法");
        // bookModel is set only by the config-taking constructor with a non-null config, so clicks
        // rely on the row being built that way.
        params.put("page_key", String.valueOf(bookModel.getBookItem().mBookID));
        params.put("cli_res_type", isClose ? "close" : "open");
        params.put("cli_res_name", "");
        params.put("cli_res_id", "");
        params.put("cli_res_pos", "");
        params.put("block_type", "note");
        params.put("block_name", "精彩想法");
        params.put("block_id", note.getNoteId());
        params.put("block_pos", String.valueOf(position));
        BEvent.clickEvent(params, true, null);
    }
}
