/*
 * Single-button message dialog. The constructor stores the message, the tip and a DismissListener.
 * onCreate inflates the layout, finds the views and fills them. The confirm button notifies the
 * listener and then closes the dialog.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalroro.ad.yzz.R;
import com.zalroro.ad.yzz.config.AdInitialize;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class WithdrawDialog extends Dialog {

    public TextView contentView;
    public String message;
    public String tip;
    public Button confirmButton;
    public TextView tipView;

    /**
     * message and tip are shown only when onCreate runs. listener must be non-null, because the
     * confirm click calls it without a check.
     */
    public WithdrawDialog(@NonNull Context context, String message, String tip, DismissListener listener) {
        super(context);
        this.message = message;
        this.tip = tip;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tixian);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // bindViews must run before the setText calls and the click wiring, since it assigns
        // contentView, tipView and confirmButton.
        bindViews();
        // dialog消息内容
        contentView.setText(message);
        tipView.setText(tip);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The listener runs first, then this dialog dismisses, and the click is tracked
                // last.
                listener.dismiss();
                WithdrawDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public DismissListener listener;

    /**
     * Finds the content, tip and confirm views, and shows the dark mode mask only when
     * AdInitialize's darkMode is set.
     */
    public final void bindViews() {
        /**
         * title
         */
        TextView dialogTitleView = (TextView) findViewById(R.id.dialog_title);

        /**
         * content
         */
        contentView = (TextView) findViewById(R.id.dialog_content);
        tipView = (TextView) findViewById(R.id.dialog_tip);

        confirmButton = (Button) findViewById(R.id.btn_tixian);
        AdInitialize adInitialize = AdInitialize.getInstance();
        if (adInitialize.darkMode) {
            findViewById(R.id.tiXianDialogDarkModeMask).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tiXianDialogDarkModeMask).setVisibility(View.GONE);
        }
    }


    /**
     * Called once per confirm click, before this dialog dismisses itself.
     */
    public interface DismissListener {
        void dismiss();
    }
}
