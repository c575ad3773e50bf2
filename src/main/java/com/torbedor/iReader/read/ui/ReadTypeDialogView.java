/*
 * A picker view with two options, reported to the listener as TYPE_TTS (1) or TYPE_PERSON (2).
 * Clicking either option row marks its icon and text selected, shows that option's background
 * image and plays a short scale pop on it. While that animation runs, the shared animating flag
 * makes further clicks do nothing. When the animation ends, onReadTypeSelected is posted on the
 * handler from APP.getCurrHandler() with a 200 ms delay, so the callback follows the visual
 * feedback instead of running during it.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;

public class ReadTypeDialogView extends LinearLayout implements View.OnClickListener {
    /**
     * Callback for the chosen option; the constant values match the 1 and 2 that onClick passes to
     * playSelectAnimation.
     */
    public interface OnReadTypeSelectListener {
        int TYPE_TTS    = 1;
        int TYPE_PERSON = 2;

        void onReadTypeSelected(int type);
    }

    /**
     * True from the moment a select animation starts until its onAnimationEnd runs; onClick
     * ignores clicks while it is set.
     */
    public boolean               animating;
    public View                  ttsLayout;
    public View                  personLayout;
    public ImageView             ttsImage;
    public TextView              ttsText;
    public ImageView             personImage;
    public TextView              personText;
    public OnReadTypeSelectListener listener;
    /**
     * Backgrounds behind the two options; both start INVISIBLE, onClick makes at most one visible,
     * and the chosen one is the view that gets animated.
     */
    public ImageView             ttsBg;
    public ImageView             personBg;

    public ReadTypeDialogView(Context context, OnReadTypeSelectListener listener) {
        super(context);
        animating = false;
        initView(context);
        this.listener = listener;
    }

    private void initView(Context context) {
        inflate(context, R.layout.dialog_read_tts_select, this);
        ttsLayout = findViewById(R.id.read_by_tts_layout);
        personLayout = findViewById(R.id.read_by_person_layout);
        ttsImage = (ImageView) findViewById(R.id.read_by_tts_image);
        ttsText = (TextView) findViewById(R.id.read_by_tts_text);
        personImage = (ImageView) findViewById(R.id.read_by_person_image);
        personText = (TextView) findViewById(R.id.read_by_person_text);
        ttsBg = (ImageView)findViewById(R.id.read_by_tts_bg);
        personBg = (ImageView)findViewById(R.id.read_by_person_bg);

        ttsBg.setVisibility(INVISIBLE);
        personBg.setVisibility(INVISIBLE);

        ttsLayout.setOnClickListener(this);
        personLayout.setOnClickListener(this);
    }

    private void selectTts() {
        ttsImage.setSelected(true);
        ttsText.setSelected(true);
        personImage.setSelected(false);
        personText.setSelected(false);
    }

    private void selectPerson() {
        ttsImage.setSelected(false);
        ttsText.setSelected(false);
        personImage.setSelected(true);
        personText.setSelected(true);
    }

    /**
     * Builds a scale pop about the view centre. scaleOut grows the view from 70% to 110% over 100
     * ms; scaleIn starts 100 ms in and shrinks it back to 100% over 50 ms, so the pair spans the
     * set's 150 ms. Fill-after keeps the final 100% scale.
     */
    private void playSelectAnimation(final int type) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        animationSet.setDuration(150);
        ScaleAnimation scaleOut = new ScaleAnimation(0.7f, 1.1f, 0.7f, 1.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleOut.setDuration(100);
        scaleOut.setInterpolator(new OvershootInterpolator());
        animationSet.addAnimation(scaleOut);

        ScaleAnimation scaleIn = new ScaleAnimation(1.1f, 1.0f,1.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleIn.setDuration(50);
        scaleIn.setStartOffset(100);
        scaleIn.setInterpolator(new AccelerateInterpolator());
        scaleIn.setFillAfter(true);
        animationSet.addAnimation(scaleIn);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cleared before the callback is scheduled, so a click made during the 200 ms wait
                // is accepted again and can start a second selection.
                animating = false;

                // The null check runs when the animation ends, not when the click happened.
                if (ReadTypeDialogView.this.listener != null) {
                    APP.getCurrHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // type is the 1 or 2 captured from playSelectAnimation's argument.
                            listener.onReadTypeSelected(type);
                        }
                    }, 200);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Any value other than 1 animates the person background.
        ImageView btn = type == 1 ? ttsBg : personBg;

        btn.startAnimation(animationSet);

        // Set after startAnimation; onAnimationEnd clears it later, when the animation finishes on
        // the UI thread.
        animating = true;
    }

    /**
     * Resets only the selected state of the icons and labels; background visibility and the
     * animating flag stay as they are.
     */
    public void clearSelection() {
        ttsImage.setSelected(false);
        ttsText.setSelected(false);
        personImage.setSelected(false);
        personText.setSelected(false);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A click during an animation is still reported to the analytics helper but changes
        // nothing else.
        if (animating) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        // Matches by view identity against the two option layouts; any other view is only tracked.
        if (v == ttsLayout) {
            playSelectAnimation(1);
            selectTts();
            personBg.setVisibility(INVISIBLE);
            ttsBg.setVisibility(VISIBLE);
        } else if (v == personLayout) {
            playSelectAnimation(2);
            selectPerson();
            personBg.setVisibility(VISIBLE);
            ttsBg.setVisibility(INVISIBLE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
