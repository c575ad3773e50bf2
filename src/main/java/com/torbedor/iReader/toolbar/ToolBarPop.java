/*
 * Shows a focusable popup with two text items, intelligent import and local directory, and reports
 * taps on them to an ActionListener. The mode field records the last choice, and updateItemColors
 * greys out and disables the chosen item while enabling the other, so only the other choice stays
 * clickable. A touch outside the popup closes it.
 */
package com.torbedor.iReader.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;

public class ToolBarPop extends PopupWindow {
    /**
     * May be null; taps then still update mode and colours but report nothing.
     */
    public ActionListener listener;

    /**
     * The mode values are distinct bits so they can be tested with a mask; the shown code only
     * ever assigns one of them to mode.
     */
    public static final int MODE_INTELLIGENT_IMPORT = 0x0010;
    public static final int MODE_LOCAL_DIR = 0x0001;

    /**
     * Item colours are not set at construction, so they stay as the layout defines them until a
     * tap or an updateItemColors call.
     */
    public int mode = MODE_LOCAL_DIR;

    public TextView intelligentImportText;
    public TextView localDirText;

    public interface ActionListener {
        public void onImportClick(View v);
        public void onLocalDirClick(View v);
    }

    public ToolBarPop(Context context) {
        super(context);
        initViews(context);
    }

    public ToolBarPop(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ToolBarPop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        initViews(context);
    }

    public ToolBarPop(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout contentLayout = (LinearLayout) layoutInflater.inflate(R.layout.toolbar_pop_layout, null);

        intelligentImportText = (TextView) contentLayout.findViewById(R.id.action_mode_intelligent_import);
        localDirText = (TextView) contentLayout.findViewById(R.id.action_mode_local_dir);

        setContentView(contentLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        intelligentImportText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Switches only from local-directory mode. With mode 0x0001, 0x0001 & 0x0001
                // equals the flag, so the import item is disabled and the local item enabled. With
                // mode 0x0010 the mask gives 0 and the colours stay unchanged. The listener is
                // called in both cases.
                if (hasLocalDirFlag()) {
                    mode = MODE_INTELLIGENT_IMPORT;
                    updateItemColors(false, true);
                }
                if(listener != null)
                    listener.onImportClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        localDirText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Always switches to local-directory mode, disabling this item and re-enabling the
                // import item.
                mode = MODE_LOCAL_DIR;
                updateItemColors(true, false);
                if(listener != null)
                    listener.onLocalDirClick(v);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An outside touch is consumed: the content view gets a click, then the popup
                // closes. Any other touch returns false so normal handling continues.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    v.performClick();
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    private boolean hasImportFlag() {
        return ((mode & MODE_INTELLIGENT_IMPORT) == MODE_INTELLIGENT_IMPORT);
    }

    private boolean hasLocalDirFlag() {
        return ((mode & MODE_LOCAL_DIR) == MODE_LOCAL_DIR);
    }

    /**
     * Colours are read through the application context, not the popup's context.
     */
    public void updateItemColors(boolean intelligentImport, boolean localDir) {
        if(intelligentImport) {
            intelligentImportText.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_primary));
            intelligentImportText.setEnabled(true);
        }else {
            intelligentImportText.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_disable));
            intelligentImportText.setEnabled(false);
        }

        if(localDir) {
            localDirText.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_primary));
            localDirText.setEnabled(true);
        }else {
            localDirText.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_disable));
            localDirText.setEnabled(false);
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
}
