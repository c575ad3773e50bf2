package com.torbedor.iReader.fileDownload.UI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.ui.fragment.ThemeDetailFragment;
import com.vellelor.iReader.ui.activity.ActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The theme page lists the default theme first; tapping it opens that theme's detail page. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySkinTest {

    @Test
    public void listsTheDefaultThemeAndOpensItsDetail() {
        ActivityUtil.agreePrivacy();
        ActivitySkin skin = Robolectric.buildActivity(ActivitySkin.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(skin.themeAdapter.getItemCount() >= 1);
        ViewGroup list = skin.findViewById(com.vellelor.iReaderFree.R.id.recycler_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(skin.getCoverFragmentManager().getTopFragment() instanceof ThemeDetailFragment);
        ThemeDetailFragment detail = skin.themeDetailFragment;
        assertEquals(skin.mThemeDefaultTitle, detail.getArguments().getString("title"));
        assertEquals(3, detail.getArguments().getStringArrayList("url").size());
    }
}
