/*
 * Builds a text-to-speech player control panel entirely in code and relays user actions to two
 * listener interfaces. initView stacks a row of labelled items (download, timing, menu, voice), a
 * seek row with a percentage seek bar and a speed button, a transport row (rewind, previous, play,
 * next, forward) and an e-book entry. The constructor must build the views before bindClicks
 * attaches this class as the click handler, and onClick turns each click into one ControlListener
 * callback. Playback pushes state in through bindControl or updateProgress, while a drag on the
 * seek bar sets the shared seeking flag so those updates are ignored until the drag ends and
 * SeekListener.onSeekTo is called.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.TtsController;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.tools.Util;

public class PlayControllerLayout extends FrameLayout implements View.OnClickListener {
    private static final String purchaseText = "购买";

    /**
     * Computed once when the class loads, from the application context rather than a view context;
     * the tip is placed two of these offsets below the top of the control row.
     */
    private static final int bubbleOffset = Util.dipToPixel( PluginRely.getAppContext(), 20 );
    private static final int smallPadding = Util.dipToPixel( PluginRely.getAppContext(), 8 );

    /**
     * Last duration received by updateProgress; drag handling uses it to turn a seek-bar
     * percentage back into a time.
     */
    private int totalDuration;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, updateProgress drops
     * incoming playback positions so the thumb is not pulled away from the finger.
     */
    private boolean seeking;
    /**
     * Alpha given to disabled previous/next buttons, set to 90 in initView; setAlpha here takes
     * the 0 to 255 integer range, so 255 is fully opaque.
     */
    private int disabledAlpha;

    /**
     * Cached formatted total time; updateProgressText rebuilds it only when it is empty or still
     * reads 00:00, and updateProgress clears it whenever the duration changes.
     */
    private String totalTimeText;
    private ControlListener controlListener;
    private SeekListener seekListener;
    /**
     * Reused for every progress string and cleared at the start of each update, so it never
     * carries old text into the next one.
     */
    private StringBuffer timeBuffer = new StringBuffer();
    /**
     * Created on the first startLoading call and reused afterwards; cancelled by stopLoading and
     * on detach.
     */
    private ValueAnimator loadingAnimator;

    /*region 视图属性*/
    private LinearLayout controlRow, downloadControl, timingControl, voiceControl, menuControl;
    private RelativeLayout speedLayout;
    private FrameLayout seekContainer;
    private ImageView rewindButton, prevButton, playButton, nextButton, forwardButton;
    private TextView speedText;
    private TextView progressTip, downloadText, timingText, menuText, voiceNameText;
    /**
     * Thumb drawable that also shows the current/total time text; created in createThumbDrawable
     * and read back for the drag tip.
     */
    private SeekThumbDrawable seekThumb;
    private NoRequestLayoutSeekBar progressSeekBar;
    private ImageView loadingIcon;
    private ImageView downloadIcon;
    public RelativeLayout ebookEntry;


    public PlayControllerLayout(Context context) {
        this( context, null );
    }

    public PlayControllerLayout(Context context, @Nullable AttributeSet attrs) {
        this( context, attrs, 0 );
    }

    /**
     * initView must run before bindClicks, because bindClicks dereferences the button fields that
     * initView creates.
     */
    public PlayControllerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
        initView( context );
        bindClicks();
    }


    /**
     * Every target shares this one handler, and onClick tells them apart by identity;
     * setDownloadState later removes or restores the download item's listener on its own.
     */
    private void bindClicks() {
        rewindButton.setOnClickListener( this );
        prevButton.setOnClickListener( this );
        playButton.setOnClickListener( this );
        nextButton.setOnClickListener( this );
        forwardButton.setOnClickListener( this );
        if (speedLayout != null) {
            speedLayout.setOnClickListener( this );
        }
        timingControl.setOnClickListener( this );
        downloadControl.setOnClickListener( this );
        voiceControl.setOnClickListener( this );
        ebookEntry.setOnClickListener( this );
        menuControl.setOnClickListener( this );
    }


    /**
     * Builds the current/total label for the thumb. The total part comes from the cache, so only
     * the current time is formatted on each call, unless the cache is empty or shows 00:00, in
     * which case the total is formatted from totalDuration and stored.
     */
    private void updateProgressText(int totalDuration, String currentTime) {
        timeBuffer.setLength( 0 );
        if (TextUtils.isEmpty( totalTimeText ) || "00:00".equals( totalTimeText )) {
            totalTimeText = Util.timeToMediaString( totalDuration );
        }
        timeBuffer.append( currentTime ).append( "/" ).append( totalTimeText );
        seekThumb.setText( timeBuffer.toString(), true );
    }

    /**
     * A null or empty name is ignored, so the item keeps its previous label, which at start is the
     * text given in initView.
     */
    private void setVoiceName(String voiceName) {
        if (TextUtils.isEmpty( voiceName )) {
            return;
        }
        voiceNameText.setText( voiceName );
    }

    /**
     * Spins the loading icon one full turn every 800 ms at constant speed, forever. Rotation is
     * the animated fraction times 360, so a fraction of 0.25 gives 90 degrees.
     */
    private void startLoading() {
        if (loadingAnimator == null) {
            loadingAnimator = ValueAnimator.ofFloat( 0, 1 );
            loadingAnimator.setInterpolator( new LinearInterpolator() );
            loadingAnimator.setDuration( 800L );
            loadingAnimator.setRepeatMode( ValueAnimator.RESTART );
            loadingAnimator.setRepeatCount( ValueAnimator.INFINITE );
            loadingAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    loadingIcon.setRotation( valueAnimator.getAnimatedFraction() * 360 );
                }
            } );
        }

        // The running check lets repeated loading statuses call this without restarting the spin
        // from zero.
        if (!loadingAnimator.isRunning()) {
            loadingIcon.setVisibility( VISIBLE );
            loadingAnimator.start();
        }
    }

    /**
     * Can be called before any loading was started, since a null animator is skipped; the icon is
     * hidden either way.
     */
    private void stopLoading() {
        if (loadingAnimator != null && loadingAnimator.isRunning()) {
            loadingAnimator.cancel();
        }

        if (loadingIcon.getVisibility() == VISIBLE) {
            loadingIcon.setVisibility( GONE );
        }
    }

    /**
     * An 18 radius on the 36-high e-book entry makes both ends fully round.
     */
    private Drawable createRoundBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape( GradientDrawable.RECTANGLE );
        drawable.setCornerRadius( Util.dipToPixel( getContext(), 18 ) );
        drawable.setColor( getResources().getColor( com.vellelor.iReaderFree.R.color.color_26FFFFFF ) );
        return drawable;
    }

    /**
     * Uses LinearLayout parameters because the entry is added to the vertical root layout. The
     * label sits on the left and the arrow icon on the right, both centred vertically.
     */
    private RelativeLayout createEbookEntry(Context context) {
        RelativeLayout view = new RelativeLayout( context );
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, Util.dipToPixel( getResources(), 36 ) );
        params.leftMargin = Util.dipToPixel( context, 20 );
        params.rightMargin = Util.dipToPixel( context, 20 );
        params.topMargin = Util.dipToPixel( context, 10 );
        view.setLayoutParams( params );
        view.setPadding( Util.dipToPixel2( 15 ), 0, Util.dipToPixel2( 21 ), 0 );
        view.setBackgroundDrawable( createRoundBackground() );

        TextView textView = new TextView( context );
        textView.setText( "阅读电子书" );
        textView.setTextColor( getResources().getColor( com.vellelor.iReaderFree.R.color.color_E6FFFFFF ) );
        textView.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        textParams.addRule( RelativeLayout.CENTER_VERTICAL );
        view.addView( textView, textParams );

        ImageView imageView = new ImageView( context );
        imageView.setImageResource( R.drawable.ic_tts_enter );
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        imageParams.addRule( RelativeLayout.CENTER_VERTICAL );
        imageParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
        view.addView( imageView, imageParams );
        return view;
    }

    /**
     * Each item gets weight 1 with zero width, so the visible items split the row width equally; a
     * GONE item takes no share, so hiding download spreads the other three over the full width.
     */
    private LinearLayout createControlItem(Context context, int textColor, String text, int imageId) {
        LinearLayout layout = new LinearLayout( context );
        layout.setGravity( Gravity.CENTER );
        layout.setOrientation( LinearLayout.VERTICAL );
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, 1 );
        layout.setLayoutParams( params );
        ImageView imageView = new ImageView( context );
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Every item reuses the same two ids, which is why initView looks children up on the item
        // itself rather than on this layout, where the first match would be returned.
        imageView.setId( R.id.id_tts_control_iv );
        imageView.setImageResource( imageId );
        layout.addView( imageView, imageParams );
        TextView contentText = new TextView( context );
        contentText.setId( R.id.id_tts_control_tv );
        contentText.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 12 );
        contentText.setTextColor( textColor );
        contentText.setMaxLines( 1 );
        contentText.setEllipsize( TextUtils.TruncateAt.END );
        contentText.setText( text );
        contentText.setIncludeFontPadding( false );
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        textParams.topMargin = Util.dipToPixel2( 3 );
        layout.addView( contentText, textParams );
        return layout;
    }

    /**
     * The frame takes weight 1 in the transport row, so the four side buttons share whatever width
     * the fixed-size play button leaves.
     */
    private View wrapIconButton(Context context, int imageId, int size, ImageView imageView) {
        FrameLayout rootFrame = new FrameLayout( context );
        rootFrame.setLayoutParams( new LinearLayout.LayoutParams( 0, LayoutParams.MATCH_PARENT, 1 ) );
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        imageParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams( imageParams );
        imageView.setBackgroundResource( R.drawable.icon_play_background );
        imageView.setImageResource( imageId );
        rootFrame.addView( imageView );

        return rootFrame;
    }

    /**
     * Square with a fixed size and no weight. It also assigns the playButton and loadingIcon
     * fields, so it must run before bindClicks or setPlayStatus.
     */
    private RelativeLayout createPlayButton(Context context, int size) {
        RelativeLayout parent = new RelativeLayout( context );
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams( size, size );
        parent.setLayoutParams( relativeParams );

        playButton = new ImageView( context );
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams( size, size );
        imageParams.addRule( RelativeLayout.CENTER_IN_PARENT );
        playButton.setLayoutParams( imageParams );
        playButton.setImageDrawable( getResources().getDrawable( R.drawable.icon_player_play ) );
        parent.addView( playButton );

        // Stacked on top of the play button at the same size; the 14 padding draws the spinner
        // smaller inside the button's area.
        loadingIcon = new ImageView( context );

        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams( size, size );
        loadingParams.addRule( RelativeLayout.CENTER_IN_PARENT );
        loadingIcon.setLayoutParams( loadingParams );
        int paddingSize = Util.dipToPixel( context, 14 );
        loadingIcon.setPadding( paddingSize, paddingSize, paddingSize, paddingSize );
        loadingIcon.setImageResource( R.drawable.tts_player_control_loading );
        // mutate gives this view its own drawable state, so clearing the colour filter cannot
        // change other users of the same drawable resource.
        loadingIcon.getDrawable().mutate().setColorFilter( null );
        loadingIcon.setVisibility( GONE );
        parent.addView( loadingIcon );
        return parent;
    }

    /**
     * Sets the seekThumb field, which updateProgressText dereferences, so this must run before any
     * progress update. The bounds listener moves the drag tip only while it is visible.
     */
    private Drawable createThumbDrawable() {
        seekThumb = new SeekThumbDrawable( getContext() );
        seekThumb.setThumbColor( getResources().getColor( com.kwad.sdk.R.color.white ) );
        seekThumb.setPositionListener( new SeekThumbDrawable.ThumbPositionListener() {
            @Override
            public void onThumbBoundsChanged(int left, int top, int right, int bottom) {
                if (progressTip != null && progressTip.getVisibility() == VISIBLE) {
                    // The tip lives in the frame above the control row and is placed two bubble
                    // offsets below that row's top edge.
                    progressTip.setY( controlRow.getY() + bubbleOffset * 2 );
                    // Centres the tip on the thumb, then shifts by the container's x because the tip
                    // lives in a different parent.
                    progressTip.setX( seekContainer.getX() + ( left + ( right - left ) * .5f - progressTip.getWidth() * .5f ) );
                }
            }
        } );
        return seekThumb;
    }

    /**
     * Builds three stacked sections in a vertical root layout: the item row with the drag tip
     * overlaid, the seek row, and the transport row, with the e-book entry last.
     */
    private void initView(Context context) {
        setLayoutParams( new ViewGroup.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
        LinearLayout rootLayout = new LinearLayout( context );
        rootLayout.setLayoutParams( new ViewGroup.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
        rootLayout.setOrientation( LinearLayout.VERTICAL );
        addView( rootLayout );

        int txtColor = getResources().getColor( R.color.color_B3FFFFFF );

        // A frame stacks its children, which lets the drag tip float over the control row instead
        // of pushing it aside.
        FrameLayout containerFrame = new FrameLayout( context );
        containerFrame.setLayoutParams( new ViewGroup.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
        rootLayout.addView( containerFrame );

        controlRow = new LinearLayout( context );
        // Turning off clipping lets child drawing extend past the row's bounds.
        controlRow.setClipChildren( false );
        controlRow.setOrientation( LinearLayout.HORIZONTAL );
        controlRow.setLayoutParams( new ViewGroup.LayoutParams( LayoutParams.MATCH_PARENT, Util.dipToPixel( context, 87 ) ) );
        controlRow.setPadding( 0, 0, 0, Util.dipToPixel2( 20 ) );
        containerFrame.addView( controlRow );
        // Creates the tip view; it has to exist before it is added on the next line and before the
        // seek callbacks touch it.
        createTipView();
        containerFrame.addView( progressTip );
        downloadControl = createControlItem( context, txtColor, "下载", R.drawable.ic_tts_download );
        downloadText = (TextView) downloadControl.findViewById( R.id.id_tts_control_tv );
        downloadIcon = (ImageView) downloadControl.findViewById( R.id.id_tts_control_iv );
        // Hidden from the start; only setDownloadVisibility, called from bindControl, shows it.
        downloadControl.setVisibility( View.GONE );
        controlRow.addView( downloadControl );
        timingControl = createControlItem( context, txtColor, "定时", R.drawable.ic_tts_timing );
        timingText = (TextView) timingControl.findViewById( R.id.id_tts_control_tv );
        controlRow.addView( timingControl );
        menuControl = createControlItem( context, txtColor, "目录", R.drawable.ic_tts_menu );
        menuText = (TextView) menuControl.findViewById( R.id.id_tts_control_tv );
        controlRow.addView( menuControl );
        voiceControl = createControlItem( context, txtColor, "音色选择", R.drawable.ic_tts_voice );
        voiceNameText = (TextView) voiceControl.findViewById( R.id.id_tts_control_tv );
        controlRow.addView( voiceControl );

        // The speed button is pinned to the right, and the seek container is placed LEFT_OF it so
        // the bar fills the rest; that rule needs the id set on speedLayout.
        RelativeLayout seekControlLayout = new RelativeLayout( context );
        seekControlLayout.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, Util.dipToPixel( context, 24 ) ) );
        seekControlLayout.setPadding( Util.dipToPixel( context, 20 ), 0, Util.dipToPixel2( 15 ), 0 );
        rootLayout.addView( seekControlLayout );
        speedLayout = new RelativeLayout( context );
        speedLayout.setId( R.id.id_tts_control_speed );
        ImageView speedIcon = new ImageView( context );
        speedIcon.setImageResource( R.drawable.ic_tts_speed );
        speedLayout.addView( speedIcon );

        speedText = new TextView( context );
        speedText.setTypeface( Typeface.DEFAULT_BOLD );
        speedText.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 7 );
        speedText.setTextColor( getResources().getColor( R.color.color_B3FFFFFF ) );
        RelativeLayout.LayoutParams speedParams = new RelativeLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        speedParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
        speedParams.bottomMargin = Util.dipToPixel( getResources(), 4 );
        speedParams.leftMargin = Util.dipToPixel( getResources(), 15 );
        // The tiny bold speed text is placed at the top of the speed icon, shifted right by its 15
        // left margin.
        speedLayout.addView( speedText, speedParams );
        RelativeLayout.LayoutParams speedLayoutParams = new RelativeLayout.LayoutParams( Util.dipToPixel( getResources(), 34 ), LayoutParams.WRAP_CONTENT );
        speedLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
        speedLayoutParams.addRule( RelativeLayout.CENTER_VERTICAL );
        speedLayout.setLayoutParams( speedLayoutParams );
        seekControlLayout.addView( speedLayout );

        int paddingSize = Util.dipToPixel( context, 5 );
        seekContainer = new FrameLayout( context );
        RelativeLayout.LayoutParams seekContainerParams = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        seekContainerParams.addRule( RelativeLayout.LEFT_OF, speedLayout.getId() );
        seekContainerParams.addRule( RelativeLayout.CENTER_VERTICAL );
        seekContainerParams.rightMargin = Util.dipToPixel2( 10 );
        seekContainer.setLayoutParams( seekContainerParams );
        seekControlLayout.addView( seekContainer );


        // Both insets are zero, so the thumb offset passed below is zero as well.
        int thumbLeftInset = 0;
        int thumbRightInset = 0;
        // The cast requires the tts_seekbar layout's root to be a NoRequestLayoutSeekBar; anything
        // else throws ClassCastException here.
        progressSeekBar = (NoRequestLayoutSeekBar) View.inflate( context, R.layout.tts_seekbar, null );
        progressSeekBar.setThumb( createThumbDrawable() );
        progressSeekBar.setProgress( 0 );
        progressSeekBar.setSecondaryProgress( 100 );
        progressSeekBar.setThumbOffset( thumbLeftInset + thumbRightInset );
        progressSeekBar.setDuplicateParentStateEnabled( true );
        progressSeekBar.setProgressDrawable( getResources().getDrawable( R.drawable.voice_play_control_seek_style ) );
        progressSeekBar.setBackground( getResources().getDrawable( R.drawable.voice_seek_bar_background ) );
        progressSeekBar.setPadding( 0, paddingSize, 0, paddingSize );
        progressSeekBar.setLayoutParams( new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
        // All progress maths divides by 100, treating progress as a percentage, so the bar's
        // maximum is expected to be 100.
        progressSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags update the text here. For example, progress 40 with
                    // totalDuration 300 formats the time 120.
                    String progressText = Util.timeToMediaString( (long) ( progress / 100.0 * totalDuration ) );
                    updateProgressText( totalDuration, progressText );
                    // The tip copies the thumb's freshly built text, so both show the same value
                    // during the drag.
                    progressTip.setText( seekThumb.getText() );
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Raising seeking first stops playback updates from moving the thumb while it is
                // held.
                seeking = true;
                PluginRely.enableGesture( false );
                // Called here and again on stop, so the thumb's drag state flips back once the
                // finger lifts.
                seekThumb.toggleDragState();
                if (progressTip.getVisibility() != VISIBLE) {
                    progressTip.setVisibility( VISIBLE );
                }

                if (progressTip != null && seekThumb != null) {
                    progressTip.setText( seekThumb.getText() );
                }
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                seekThumb.toggleDragState();
                progressTip.setVisibility( GONE );
                if (seekListener != null) {
                    // Progress becomes a fraction; for example 40 gives 0.4, and with
                    // totalDuration 300 the reported position is 120.
                    float percent = seekBar.getProgress() * 0.01f;
                    seekListener.onSeekTo( percent, (int) ( percent * totalDuration ) );
                }
                SensorsDataAutoTrackHelper.trackViewOnClick( seekBar );
            }
        } );
        // While an ad is playing, every touch event is consumed so the bar never starts a drag.
        // The toast appears only on ACTION_UP, which limits it to once per gesture.
        progressSeekBar.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (seekListener != null && seekListener.isAdPlaying()) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        PluginRely.zyShowToast( APP.getString( R.string.sound_video_ad_interrupt_action_str ) );
                    }
                    return true;
                } else {
                    return false;
                }
            }
        } );
        seekContainer.addView( progressSeekBar );

        // Transport row, 76 high with a 10 top margin, its children centred vertically.
        LinearLayout playerLayout = new LinearLayout( context );
        playerLayout.setOrientation( LinearLayout.HORIZONTAL );
        playerLayout.setGravity( Gravity.CENTER_VERTICAL );
        int playerHeight = Util.dipToPixel( context, 76 );
        LinearLayout.LayoutParams playerParams = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, playerHeight );
        playerParams.topMargin = Util.dipToPixel( getResources(), 10 );
        playerLayout.setLayoutParams( playerParams );
        rootLayout.addView( playerLayout );
        int padding = Util.dipToPixel( context, 9 );
        int nextPadding = Util.dipToPixel( context, 9 );
        int defSize = Util.dipToPixel( context, 41 );

        rewindButton = new ImageView( context );
        // Padding is uneven on the side buttons; because each image is centred in its frame, extra
        // padding on one side moves the drawn icon toward the opposite side.
        rewindButton.setPadding( Util.dipToPixel2( 1 ), padding, padding, padding );
        playerLayout.addView( wrapIconButton( context, R.drawable.icon_player_rewind, defSize, rewindButton ) );

        prevButton = new ImageView( context );
        // Twice the padding on the right, mirrored by twice on the left for the next button.
        prevButton.setPadding( 0, nextPadding, nextPadding * 2, nextPadding );
        playerLayout.addView( wrapIconButton( context, R.drawable.icon_player_pre, defSize, prevButton ) );

        int playButtonSize = Util.dipToPixel( context, 60 );
        playerLayout.addView( createPlayButton( context, playButtonSize ) );

        nextButton = new ImageView( context );
        nextButton.setPadding( nextPadding * 2, nextPadding, 0, nextPadding );
        playerLayout.addView( wrapIconButton( context, R.drawable.icon_player_next, defSize, nextButton ) );

        forwardButton = new ImageView( context );
        forwardButton.setPadding( padding, padding, 0, padding );
        playerLayout.addView( wrapIconButton( context, R.drawable.icon_player_forward, defSize, forwardButton ) );

        // 90 out of 255, used by setPrevNextEnabled.
        disabledAlpha = 90;
        ebookEntry = createEbookEntry( context );
        rootLayout.addView( ebookEntry );
    }

    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    /**
     * Ignored while the user is dragging. A new duration clears the cached total text so it is
     * reformatted. Progress is a truncated percentage: currentTime 45 of 300 gives 15. With a
     * duration of 0 the double division yields Infinity, or NaN when currentTime is also 0, which
     * the int cast turns into Integer.MAX_VALUE or 0.
     */
    public void updateProgress(int currentTime, int totalDuration) {
        if (!seeking) {
            if (totalDuration != this.totalDuration) {
                this.totalTimeText = "";
            }
            this.totalDuration = totalDuration;
            updateProgressText( totalDuration, Util.timeToMediaString( currentTime ) );
            int progress = (int) ( currentTime * 1d / totalDuration * 100 );
            // Also stores the percentage in the controller singleton when one exists, before the
            // bar itself is moved.
            if (TtsController.getInstance() != null) {
                TtsController.getInstance().setPlayProgress( progress );
            }

            progressSeekBar.setProgress( progress );
        }
    }

    /**
     * Builds the drag tip, 36 high with horizontal padding, hidden until a drag starts; its
     * position is set by the thumb's bounds listener.
     */
    public void createTipView() {
        progressTip = new TextView( getContext() );
        progressTip.setBackgroundDrawable( Util.getShapeRoundBg( 0, 0,
                Util.dipToPixel2( 18 ), getResources().getColor( R.color.color_E6000000 ) ) );
        progressTip.setGravity( Gravity.CENTER );
        progressTip.setTextColor( Color.WHITE );
        progressTip.setIncludeFontPadding( false );
        progressTip.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 12 );
        progressTip.setVisibility( GONE );
        LinearLayout.LayoutParams progressParams1 = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, Util.dipToPixel2( 36 ) );
        progressTip.setLayoutParams( progressParams1 );
        int paddingSize = Util.dipToPixel( getContext(), 15 );
        progressTip.setPadding( paddingSize, 0, paddingSize, 0 );
    }

    /**
     * Disabling stops new drags; any earlier seek callbacks stay attached.
     */
    public void setSeekEnabled(boolean enabled) {
        if (progressSeekBar == null) {
            return;
        }
        progressSeekBar.setEnabled( enabled );
    }

    /**
     * Null or empty speeds keep the current text; otherwise the text is lower-cased, so 1.5X is
     * shown as 1.5x.
     */
    public void setSpeedText(String speed) {
        if (TextUtils.isEmpty( speed )) {
            return;
        }
        speedText.setText( speed.toLowerCase() );
    }

    public void setVoice(String voiceName) {
        setVoiceName( voiceName );
    }

    /**
     * Unlike the speed and voice setters, this passes null or empty text straight through.
     */
    public void setTimingText(String timingText) {
        this.timingText.setText( timingText );
    }

    /**
     * Applies a whole state snapshot in one pass. The progress step is skipped during a drag, and
     * empty download text or voice name leave those parts as they were.
     */
    public void bindControl(TTSPlayPage.ControlBean controlBean) {
        setDownloadVisibility( controlBean.downloadVisible );
        setPlayStatus( controlBean.playStatus );
        setPrevNextEnabled( controlBean.isHasPreChap, controlBean.isHasNextChap );
        updateProgress( controlBean.progress, controlBean.totalDuration );
        setSpeedText( controlBean.speed );
        setMenuText( controlBean.menuCount );
        setDownloadState( controlBean.downloadText, controlBean.isHasDownload );
        setSeekEnabled( controlBean.isSeekEnable );
        setVoiceName( controlBean.voiceName );
    }

    /**
     * The status is also stored as the play button's tag, and onPlayClick receives that view.
     * Status 1 spins the loader with the pause icon, 3 shows pause without the loader, 0 and 4
     * show play; any other value changes only the tag.
     */
    public void setPlayStatus(int status) {
        playButton.setTag( status );
        switch (status) {
            case 1:
                startLoading();
                playButton.setImageDrawable( getResources().getDrawable( R.drawable.icon_player_pause ) );
                break;
            case 3:
                stopLoading();
                playButton.setImageDrawable( getResources().getDrawable( R.drawable.icon_player_pause ) );
                break;
            case 0:
            case 4:
                stopLoading();
                playButton.setImageDrawable( getResources().getDrawable( R.drawable.icon_player_play ) );
            default:
                break;
        }
    }

    /**
     * Dimming is the only effect; the buttons still receive clicks and onClick still forwards
     * them.
     */
    public void setPrevNextEnabled(boolean preEnabled, boolean nextEnabled) {

        if (preEnabled) {
            prevButton.setAlpha( 255 );
        } else {
            prevButton.setAlpha( disabledAlpha );
        }

        if (nextEnabled) {
            nextButton.setAlpha( 255 );
        } else {
            nextButton.setAlpha( disabledAlpha );
        }
    }

    /**
     * Public entry for hiding the spinner without changing the play icon or tag.
     */
    public void hideLoading() {
        stopLoading();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (controlListener == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick( v );
            return;
        }
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick( v );
            return;
        }
        // Dispatch is by view identity, so only the exact field instances wired in bindClicks
        // match; any other view is just tracked.
        if (v == rewindButton) {
            controlListener.onRewindClick();
        } else if (v == prevButton) {
            controlListener.onPrevClick();
        } else if (v == playButton) {
            controlListener.onPlayClick( v );
        } else if (v == nextButton) {
            controlListener.onNextClick();
        } else if (v == forwardButton) {
            controlListener.onForwardClick();
        } else if (v == speedLayout) {
            controlListener.onSpeedClick();
        } else if (v == timingControl) {
            controlListener.onTimingClick();
        } else if (v == downloadControl) {
            controlListener.onDownloadClick();
        } else if (v == voiceControl) {
            controlListener.onVoiceClick();
        } else if (v == ebookEntry) {
            controlListener.onEbookClick();
        } else if (v == menuControl) {
            controlListener.onMenuClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick( v );
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loadingAnimator != null && loadingAnimator.isRunning()) {
            loadingAnimator.cancel();
        }
    }

    /**
     * Returns the bar's percentage, or 0 before the bar exists.
     */
    public int getProgress() {
        if (progressSeekBar == null) {
            return 0;
        }
        return progressSeekBar.getProgress();
    }

    /**
     * Empty text leaves the icon, colour, listener and label all unchanged.
     */
    public void setDownloadState(String downloadText, boolean downloadEnable) {
        if (TextUtils.isEmpty( downloadText )) {
            return;
        }
        if (downloadEnable) {
            downloadIcon.setImageResource( R.drawable.ic_tts_downloaded );
            this.downloadText.setTextColor( getResources().getColor( R.color.color_66FFFFFF ) );
            // Once shown as downloaded, the control no longer reports clicks; the listener is
            // attached again when the control is shown as not downloaded.
            downloadControl.setOnClickListener( null );
        } else {
            downloadIcon.setImageResource( R.drawable.ic_tts_download );
            this.downloadText.setTextColor( getResources().getColor( R.color.color_B3FFFFFF ) );
            downloadControl.setOnClickListener( this );
        }
        this.downloadText.setText( downloadText );
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE; bindControl feeds it
     * downloadVisible.
     */
    public void setDownloadVisibility(int visibility) {
        downloadControl.setVisibility( visibility );
    }

    /**
     * Sets the menu item's label; bindControl passes it menuCount.
     */
    public void setMenuText(String textSize) {
        menuText.setText( textSize );
    }

    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    /**
     * onSeekTo receives the released position as a 0 to 1 fraction plus the matching position in
     * the units of totalDuration; isAdPlaying is checked on every touch to decide whether to block
     * seeking.
     */
    public interface SeekListener {
        void onSeekTo(float percent, int position);

        boolean isAdPlaying();
    }

    /**
     * Receives the clicks routed by onClick, one callback per target; onPlayClick gets the play
     * button itself, whose tag holds the last status from setPlayStatus.
     */
    public interface ControlListener {
        void onSpeedClick();

        void onVoiceClick();

        void onTimingClick();

        void onPrevClick();

        void onPlayClick(View view);

        void onNextClick();

        void onMenuClick();

        void onSettingsChanged();

        void onRewindClick();

        void onForwardClick();

        void onDownloadClick();

        void onEbookClick();
    }
}
