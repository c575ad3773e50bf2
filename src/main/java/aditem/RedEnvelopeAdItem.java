package aditem;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;

/**
 * The red envelope (coin task) shown at a chapter's end; the engine reserves the slot as ad id
 * 1016 and the reading page asks for its view.
 */
public class RedEnvelopeAdItem extends JNIAdItem {
    public static final int AD_ID = 1016;

    private final RedEnvelopesTask task;
    private final int bookId;
    private View view;

    public RedEnvelopeAdItem(RedEnvelopesTask task, int bookId) {
        this.task = task;
        this.bookId = bookId;
        this.adId = AD_ID;
        this.adType = JNIAdItemType.AD_ITEM_PAGE_PAGE_END.value;
    }

    public RedEnvelopesTask getTask() {
        return task;
    }

    public int getBookId() {
        return bookId;
    }

    /** The envelope's view, made once: the task's name and text. */
    public View getView(Activity activity) {
        if (view == null) {
            TextView text = new TextView(activity);
            text.setGravity(Gravity.CENTER);
            String name = task.getShowName();
            String content = task.getContent();
            text.setText(TextUtils.isEmpty(content) ? name : (TextUtils.isEmpty(name) ? content : name + "\n" + content));
            view = text;
        }
        return view;
    }
}
