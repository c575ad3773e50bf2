package com.evrovan.feedads.api.view;

import android.content.Context;

import com.evrovan.feedads.api.opensdk.VideoOption;

/**
 * Feed video ad across the full width, without side padding (templates 105/205).
 */
public class VideoFullView extends VideoFeedView {

    public VideoFullView(Context context, VideoOption videoOption) {
        super(context, videoOption);
    }

    @Override
    protected int paddingDp() {
        return 0;
    }
}
