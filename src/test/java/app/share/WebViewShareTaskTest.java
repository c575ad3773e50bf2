package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.torbedor.iReader.Platform.Share.IShareStatus;
import com.torbedor.iReader.Platform.Share.MessageReq;
import com.torbedor.iReader.Platform.Share.MessageReqImage;
import com.torbedor.iReader.Platform.Share.MessageReqLink;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.UIShare;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReader.dj.speed.wxapi.WXEntryActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Sharing a book from a web page: the share's result comes back to the caller and to the page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewShareTaskTest {

    /** Picks 微信 from the share panel that shows; returns the panel. */
    public static AlertDialog pickWeChat() {
        AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the share panel shows", panel.isShowing());
        assertEquals("微信", panel.getListView().getItemAtPosition(0));
        panel.getListView().performItemClick(null, 0, 0);
        return panel;
    }

    @Test
    public void bookShareResultReachesCallerAndPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView page = new WebView(activity);
        final List<Integer> codes = new ArrayList<>();
        WebViewShareTask task = new WebViewShareTask(page);
        task.statusListener = new IShareStatus() {
            @Override
            public void onShareStatus(MessageReq req, int code, String failMsg) {
                codes.add(code);
            }
        };

        // a book of the store (type 24) is shared: the user picks 微信 from the list; no WeChat app here
        BookItem book = new BookItem();
        book.mName = "测试书";
        book.mBookID = 1001;
        book.mType = 24;
        book.mFile = "/books/1001.zyepub";
        task.shareBook(book, activity, "shelf");
        pickWeChat();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(Share.CODE_FAIL), codes);
        assertEquals(Share.CODE_FAIL, task.lastCode);
        assertEquals("javascript:client_share_status('0')", shadowOf(page).getLastLoadedUrl());

        // a local book is not shared at all
        BookItem local = new BookItem();
        local.mName = "local";
        local.mType = 1;
        task.shareBook(local, activity, "shelf");
        assertEquals(1, codes.size());
        assertEquals(activity.getString(com.vellelor.iReaderFree.R.string.share_local_book_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatShareFromThePanelFailsThroughTheSdkWithoutWeChat() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIShare panel = new UIShare(activity);
        panel.setShareData(null, new MessageReqLink("测试书", "好书", "好书", "shelf", "book", "https://example.org/book/1001", null));

        // no WeChat app: the SDK refuses the message, and the share ends as failed
        panel.show();
        pickWeChat();
        assertEquals(Share.CODE_FAIL, Share.getInstance().getSharedStatus());

        // with a WeChat app, the SDK hands the message on to it
        WXEntryActivityTest.installWeChat();
        Share.getInstance().setSharedStatus(Share.STATUS_NONE);
        panel.show();
        pickWeChat();
        assertEquals(Share.STATUS_NONE, Share.getInstance().getSharedStatus());
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void moreHandsALocalImageToTheShareSheetAsAContentUri() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a captured page, as the reader saves it for sharing
        String path = Util.getCapturedHtmlImagePath("https://example.org/page/1");
        Files.write(Paths.get(path), "jpeg".getBytes(StandardCharsets.UTF_8));
        UIShare panel = new UIShare(activity);
        panel.setShareData(null, new MessageReqImage("测试书", "好书", "好书", "read", "image", path));
        panel.show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("更多", dialog.getListView().getItemAtPosition(5));
        dialog.getListView().performItemClick(null, 5, 5);

        // Android 7 and later refuse a file:// URI handed to another app; the app's FileProvider serves the file
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(activity.getPackageName() + ".fileprovider", stream.getAuthority());
    }
}
