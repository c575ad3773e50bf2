package com.torbedor.iReader.cartoon.ui;

import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * Entry of the cartoon reader. The page reader of cartoons is not part of this app, so the
 * cartoon opens at its chapter list, with the same extras (cartoonId, readingChapterId).
 */
public class ActivityCartoon extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, ActivityCartoonChapters.class);
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }
}
