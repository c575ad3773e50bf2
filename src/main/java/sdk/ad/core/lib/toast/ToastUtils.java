package sdk.ad.core.lib.toast;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts of the yzz ad pages, in a rounded box of a given colour.
 */
public class ToastUtils {
    private final Context context;

    private ToastUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ToastUtils newInstance(Context context) {
        return new ToastUtils(context);
    }

    /** Shows message on a box of bgColor, long or short. */
    public void showMessage(String message, int bgColor, boolean longDuration) {
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(0xFFFFFFFF);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(2 * pad, pad, 2 * pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        bg.setCornerRadius(pad);
        text.setBackground(bg);
        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
