package d6;

import android.content.Context;
import android.view.View;

import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.ICloudBookStatus;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.List;

import a6.CloudDataManager;
import cloud.CloudResourceUtil;
import f6.CloudItem;

/** The backed-up books: read, download or put back on the shelf; deleting removes the backup. */
public class CloudShelfAdapter extends CloudBaseAdapter {

    private ICloudBookStatus<View> mStatusListener;

    public CloudShelfAdapter(Context context) {
        super(context);
    }

    public void setBookStatusListener(ICloudBookStatus<View> listener) {
        mStatusListener = listener;
    }

    @Override
    protected String getStatusText(CloudItem item) {
        if (!(item instanceof CloudBook)) {
            return "";
        }
        CloudBook book = (CloudBook) item;
        if (CloudResourceUtil.isOnlineResource(book.mResType)) {
            return book.mIsInBookShelf ? "阅读" : "加入书架";
        }
        if (book.mDownStatus == DOWNLOAD_INFO.STATUS_RUNNING) {
            return "下载中";
        }
        if (book.mDownStatus == DOWNLOAD_INFO.STATUS_FINISHED && book.mIsInBookShelf && FILE.isExist(book.getFilePath())) {
            return "阅读";
        }
        return "下载";
    }

    @Override
    protected void onStatusClick(View button, CloudItem item) {
        if (mStatusListener != null && item instanceof CloudBook) {
            mStatusListener.onEventChangeStatus(button);
        }
    }

    @Override
    protected void onDelete(List<CloudItem> removed) {
        List<CloudBook> books = new ArrayList<>();
        for (CloudItem item : removed) {
            if (item instanceof CloudBook) {
                books.add((CloudBook) item);
            }
        }
        if (!books.isEmpty()) {
            CloudDataManager.getInstance().delete(books, null);
        }
    }
}
