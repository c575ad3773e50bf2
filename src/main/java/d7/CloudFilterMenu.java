package d7;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

/** The drop-down list of a cloud page's filter: up to four rows, the selected one highlighted. */
public class CloudFilterMenu {

    public interface OnItemClickListener {
        void onFirstItemClick();

        void onSecondItemClick();

        void onThirdItemClick();

        void onFourthItemClick();
    }

    private final Context mContext;
    private final LinearLayout mRoot;
    private int mSelected;
    private String[] mItems = new String[0];
    private OnItemClickListener mListener;

    public CloudFilterMenu(Context context, int selected) {
        mContext = context;
        mSelected = selected;
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Util.dipToPixel2(6));
        mRoot.setBackground(bg);
    }

    public void setItems(String[] items) {
        mItems = items == null ? new String[0] : items;
        build();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setSelected(int index) {
        mSelected = index;
        for (int i = 0; i < mRoot.getChildCount(); i++) {
            ((TextView) mRoot.getChildAt(i)).setTextColor(i == mSelected ? Color.parseColor("#FF5C39") : Color.parseColor("#333333"));
        }
    }

    public View getView() {
        return mRoot;
    }

    private void build() {
        mRoot.removeAllViews();
        for (int i = 0; i < mItems.length && i < 4; i++) {
            final int index = i;
            TextView row = new TextView(mContext);
            row.setText(mItems[i]);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setGravity(Gravity.CENTER);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(index);
                    dispatch(index);
                }
            });
            mRoot.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(44)));
        }
        setSelected(mSelected);
    }

    private void dispatch(int index) {
        if (mListener == null) {
            return;
        }
        switch (index) {
            case 0:
                mListener.onFirstItemClick();
                break;
            case 1:
                mListener.onSecondItemClick();
                break;
            case 2:
                mListener.onThirdItemClick();
                break;
            default:
                mListener.onFourthItemClick();
                break;
        }
    }
}
