package com.torbedor.iReader.ad.video.videoload;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.PATH;

import java.io.File;

/**
 * Guide before a rewarded video: shows the guide GIF (cached at sGuideGifPath by
 * dalnovel.DalnoVelFetcher, or loaded from sGuideGifUrl) full screen; a tap closes it.
 */
public class DalnoVelActivity extends Activity {

    /** Url of the guide GIF; kept in the "video_guide_gif" preference. */
    public static String sGuideGifUrl = SPHelper.getInstance().getString("video_guide_gif", "");
    /** Local copy of the guide GIF. */
    public static String sGuideGifPath = PATH.getCacheDir() + "video_guide.gif";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);
        File file = new File(sGuideGifPath);
        if (file.isFile()) {
            Glide.with(this).asGif().load(file).into(image);
        } else if (sGuideGifUrl != null && !sGuideGifUrl.isEmpty()) {
            Glide.with(this).asGif().load(sGuideGifUrl).into(image);
        } else {
            finish();
        }
    }
}
