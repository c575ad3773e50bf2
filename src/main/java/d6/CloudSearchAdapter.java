package d6;

import android.content.Context;
import android.view.View;

import f6.CloudItem;
import ya.CloudPresenter;

/** The books bought in the store; they can only be put on the shelf. */
public class CloudSearchAdapter extends CloudBaseAdapter {

    private CloudPresenter mPresenter;

    public CloudSearchAdapter(Context context) {
        super(context);
    }

    public void setPresenter(CloudPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected String getStatusText(CloudItem item) {
        return item.mIsInBookShelf ? "已在书架" : "加入书架";
    }

    @Override
    protected void onStatusClick(View button, CloudItem item) {
        if (mPresenter != null && !item.mIsInBookShelf) {
            mPresenter.addToShelf(item);
            notifyDataSetChanged();
        }
    }
}
