/*
 * The layout is built in code as a title and three buttons in a centred column, each button bound
 * to choose with a fixed sex value. choose is the only exit, and the back key reaches it too.
 * Every path writes the done flags, returns RESULT_OK and finishes, so the result code does not
 * tell a skip from a pick.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

/**
 * The reading preference guide the main screen opens once (request code 16): the user picks
 * boys' or girls' books or skips. The choice goes to "sp_key_user_sex" (1 boys, 2 girls) and the
 * guide counts as done ("sp_key_user_has_set_preference").
 */
public class SelectBookActivity extends ActivityBase {

    public static final String KEY_SEX = "sp_key_user_sex";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        int pad = Util.dipToPixel(this, 24);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(this);
        title.setText("选择你的阅读偏好");
        title.setTextSize(20);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        root.addView(button("男生小说", 1));
        root.addView(button("女生小说", 2));
        root.addView(button("跳过", 0));
        setContentView(root);
    }

    /**
     * Each button captures its own sex value; 0 stands for skip.
     */
    private View button(String text, final int sex) {
        Button b = new Button(this);
        b.setText(text);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = Util.dipToPixel(this, 16);
        b.setLayoutParams(lp);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(sex);
            }
        });
        return b;
    }

    private void choose(int sex) {
        // Only 1 or 2 is written, so a skip keeps any sex stored earlier instead of overwriting it
        // with 0.
        if (sex != 0) {
            SPHelper.getInstance().setInt(KEY_SEX, sex);
        }
        SPHelper.getInstance().setBoolean("sp_key_user_has_set_preference", true);
        // Both flags are set on every path, back and skip included, so the guide counts as done
        // whatever the user chose.
        SPHelper.getInstance().setBoolean("has_show_select_guide", true);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back acts as skip, so leaving the guide still marks it done and returns RESULT_OK.
        choose(0);
    }
}
