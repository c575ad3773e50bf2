/*
 * Builds one read-history list row entirely in code, with a cover image that carries a voice
 * badge, a title and read time to its right, and a right-hand slot shared by an action button and
 * a selection checkbox. setData binds a ReadHistoryItem. The action button style and the checkbox
 * state are refreshed on every call, but the title, time, badge and cover are rebuilt only when a
 * different item object arrives, so rebinding the same item starts no new image load. setMode
 * chooses which of the two right-hand views is visible, and action-button taps are passed to the
 * listener given to setActionClickListener.
 */
package com.torbedor.iReader.read.history.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cover.CoverUrlBuilder;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.ZyCircleCheckBox;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;

import java.text.SimpleDateFormat;

import readhistory.ReadHistoryItem;

public class ReadHistoryLayout extends RelativeLayout {

    public ReadHistoryItem item;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public MultiShapeView cover;
    public TextView title;
    public TextView extraText;
    public TextView time;
    public TextView actionButton;
    public ImageView voiceIcon;
    public CheckBox selectBox;
    public OnClickListener actionClickListener;

    /**
     * These dp sizes become pixels while the fields are initialised. That happens after the
     * RelativeLayout constructor returns and before initViews runs, so initViews can already use
     * them.
     */
    public int iconMargin = Util.dipToPixel(getResources(), 3);
    public int drawablePadding = Util.dipToPixel(getResources(), 4);
    public int timeTopMargin = Util.dipToPixel(getResources(), 8);
    public int edgeMargin = Util.dipToPixel(getResources(), 10);
    public int horizontalMargin = Util.dipToPixel(getResources(), 20);
    public int actionHeight = Util.dipToPixel(getResources(), 24);
    public int coverWidth = Util.dipToPixel(getResources(), 40);
    public int coverHeight = Util.dipToPixel(getResources(), 53);
    public int actionWidth = Util.dipToPixel(getResources(), 68);
    /**
     * 90 dp is more than the action button's 68 dp width plus its 20 dp right margin (88 dp), so
     * an ellipsized title stops short of the button.
     */
    public int titleRightMargin = Util.dipToPixel(getResources(), 90);

    public ReadHistoryLayout(Context context) {
        this(context, null);
    }

    public ReadHistoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadHistoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        // 整个view总高度=edgeMargin*2+coverHeight

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundResource(R.drawable.bg_readhistory_setting_item);

        // The id_book id is the anchor that the voice, title and time rules point at, so it must
        // be set before those views are added.
        cover = new MultiShapeView(context);
        cover.setId(R.id.id_book);
        cover.setRoundRadius(Util.dipToPixel4(2));
        Bitmap bitmap = VolleyLoader.getInstance().get(context, R.drawable.cover_default);
        cover.setImageDefault(bitmap);
        LayoutParams coverParams = new LayoutParams(coverWidth, coverHeight);
        coverParams.addRule(CENTER_VERTICAL);
        // The 20 dp left inset matches the right margin of the action button and the checkbox, so
        // the row has equal padding at both ends.
        coverParams.setMargins(horizontalMargin, edgeMargin, edgeMargin, edgeMargin);
        addView(cover, coverParams);

        voiceIcon = new ImageView(context);
        voiceIcon.setId(R.id.id_voice_view);
        voiceIcon.setImageResource(R.drawable.ic_ting);
        LayoutParams voiceParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These rules pin the badge to the cover's bottom-left corner, inset by iconMargin on both
        // sides. It is added after the cover, so it draws on top of it.
        voiceParams.addRule(ALIGN_LEFT, R.id.id_book);
        voiceParams.addRule(ALIGN_BOTTOM, R.id.id_book);
        voiceParams.leftMargin = voiceParams.bottomMargin = iconMargin;
        addView(voiceIcon, voiceParams);

        title = new TextView(context);
        title.setId(R.id.id_tv_title);
        // Single line with an end ellipsis, so a long name is cut with an ellipsis where the 90 dp
        // right margin begins.
        title.setSingleLine();
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        title.setTextColor(0xff222222);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setCompoundDrawablePadding(drawablePadding);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF, R.id.id_book);
        params.addRule(ALIGN_TOP, R.id.id_book);
        params.rightMargin = titleRightMargin;
        addView(title, params);

        time = new TextView(context);
        time.setId(R.id.id_time);
        time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        time.setTextColor(0xff999999);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF, R.id.id_book);
        // The time hangs under the title rather than under the cover, so it moves down if the
        // title's text size changes.
        params.addRule(BELOW, R.id.id_tv_title);
        params.topMargin = timeTopMargin;
        addView(time, params);

        actionButton = new TextView(context);
        actionButton.setId(R.id.id_action);
        actionButton.setBackgroundResource(R.drawable.shape_item_action_bg_red);
        actionButton.setTextColor(APP.getResources().getColor(R.color.common_selected_red_color));
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        actionButton.setClickable(true);
        actionButton.setGravity(Gravity.CENTER);

        LayoutParams actionParams = new LayoutParams(actionWidth, actionHeight);
        actionParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        actionParams.addRule(CENTER_VERTICAL);
        actionParams.rightMargin = horizontalMargin;
        addView(actionButton, actionParams);

        // The checkbox uses the same right-aligned, vertically centred rules as actionButton, so
        // the two overlap and setMode keeps only one of them visible.
        selectBox = new ZyCircleCheckBox(context);
        selectBox.setId(R.id.id_select);
        selectBox.setFocusable(false);
        // Because it is neither focusable nor clickable, a tap does not toggle the box itself; its
        // checked state comes only from setData.
        selectBox.setClickable(false);
        actionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        actionParams.addRule(CENTER_VERTICAL);
        actionParams.rightMargin = horizontalMargin;
        addView(selectBox, actionParams);

        // Rows start in normal mode, with the action button showing and the checkbox hidden.
        setMode(false);

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The listener is optional and can be set at any time after construction, so a tap
                // before setActionClickListener only reaches the analytics call.
                if (actionClickListener != null) {
                    actionClickListener.onClick(view);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * String.replace swaps every literal, non-regex match, so "ab ab" with keyword "ab" gets both
     * copies wrapped by the cloud_search_text format before Html.fromHtml parses the result. If
     * either argument is null or empty, content is returned as it is, without HTML parsing.
     */
    public CharSequence highlightKeyword(String content, String keyword) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(keyword)) {
            return content;
        }
        String h = content.replace(keyword, String.format(APP.getString(R.string.cloud_search_text), keyword));
        return Html.fromHtml(h);
    }

    public void setActionClickListener(OnClickListener listener) {
        actionClickListener = listener;
    }

    public void setData(ReadHistoryItem item, boolean checked, String keyword) {
        // This compares references, not contents: a new ReadHistoryItem object with the same
        // fields still counts as changed.
        boolean changed = this.item != item;
        this.item = item;
        // bookId must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException before the row is updated.
        if (PluginRely.isExistInBookshelf(Integer.parseInt(item.bookId))) {
            setIsExistInBKAction();
        } else {
            actionButton.setBackgroundResource(R.drawable.shape_item_action_bg_red);
            actionButton.setTextColor(APP.getResources().getColor(R.color.common_selected_red_color));
            // Books not on the shelf keep the red style, whose text shows either the downloading
            // string or the add-to-bookshelf string.
            actionButton.setText(item.downloading ? R.string.download_text_downloading : R.string.add_to_bookshelf);
        }

        selectBox.setChecked(checked);

        // Everything below runs only when the item object changed, which keeps repeated binds from
        // reloading the cover.
        if (changed) {
            if (item.type == 28) {
                Drawable comicFlagDrawable = APP.getResources().getDrawable(R.drawable.ic_cartoon);
                title.setCompoundDrawablesWithIntrinsicBounds(null, null, comicFlagDrawable, null);
            } else {
                title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            title.setText(highlightKeyword(item.bookName, keyword));
            // readTime is formatted with the field pattern yyyy-MM-dd HH:mm:ss.
            time.setText(dateFormat.format(item.readTime));
            voiceIcon.setVisibility(item.isVoiceBook() ? VISIBLE : GONE);
            // The default cover is shown first, so a reused row does not keep the previous book's
            // image while the new one loads.
            Bitmap bitmap = VolleyLoader.getInstance().get(getContext(), R.drawable.cover_default);
            cover.setExposeEvent(item);
            cover.setImageDefault(bitmap);
            final String coverUrl = CoverUrlBuilder.getCoverUrl(item.type, Integer.valueOf(item.bookId));
            // The tag records which URL this row expects. If the row is rebound before a load
            // finishes, the tag holds the newer URL and the older response is ignored.
            cover.setTag(R.id.tag_key, coverUrl);
            PluginRely.loadImage(coverUrl, new ZyImageLoaderListener() {

                @Override
                public void onResponse(Bitmap bitmap, String url, boolean b) {
                    if (TextUtils.equals(url, (String) cover.getTag(R.id.tag_key))) {
                        cover.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onError(Exception e, String s, Drawable drawable) {

                }
            }, coverWidth, coverHeight, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Switches the action button to the blue style with the "open" text. setData calls it when the
     * book is already on the bookshelf.
     */
    public void setIsExistInBKAction() {
        actionButton.setBackgroundResource(R.drawable.shape_item_action_bg_blue);
        actionButton.setTextColor(APP.getResources().getColor(R.color.font_color_open_action));
        actionButton.setText(R.string.open);
    }

    /**
     * true hides the action button and shows the checkbox; false does the reverse.
     */
    public void setMode(boolean manageMode) {
        if (manageMode) {
            actionButton.setVisibility(GONE);
            selectBox.setVisibility(VISIBLE);
        } else {
            actionButton.setVisibility(VISIBLE);
            selectBox.setVisibility(GONE);
        }
    }

}
