/*
 * Lists subscribe entries from a SubscribeItem2 source in a RecyclerView, one SubscribeItemLayout
 * per row. Each holder keeps the item it is bound to. A book tap opens that book's detail page,
 * and toggling the switch calls the shared SubscribeListener to subscribe or unsubscribe. On
 * success subscribeState becomes 1 after subscribe or 2 after unsubscribe; on failure the layout
 * is reset to the stored state. setDataSource does not notify, so callers must refresh the list
 * afterwards.
 */
package bookshelf.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.torbedor.iReader.bookshelf.ui.view.SubscribeItemLayout;
import com.torbedor.iReader.plugin.PluginRely;

import model.SubscribeItem;
import model.SubscribeItem2;
import presenter.SubscribeListener;
import request.ShelfRequest;

public class SubscribeAdapter extends RecyclerView.Adapter<SubscribeAdapter.SubscribeViewHolder> {
    /**
     * Shared by every holder, which forward switch toggles to it.
     */
    public SubscribeListener listener;
    public SubscribeItem2 dataSource;

    public SubscribeAdapter(SubscribeListener l) {
        this.listener = l;
    }

    @NonNull
    @Override
    public SubscribeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SubscribeItemLayout layout = new SubscribeItemLayout(parent.getContext());
        return new SubscribeViewHolder(listener, layout);
    }

    @Override
    public void onBindViewHolder(@NonNull SubscribeViewHolder holder, int position) {
        // position indexes dataSource.getItems() while the count comes from dataSource.size(), so
        // the two must agree; each entry is cast to SubscribeItem.
        SubscribeItem item = (SubscribeItem) dataSource.getItems().get(position);
        holder.bind(item);
    }

    public void setDataSource(SubscribeItem2 source) {
        this.dataSource = source;
    }

    @Override
    public int getItemCount() {
        // No source yet means an empty list.
        if (dataSource == null) return 0;
        return dataSource.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type.
        return 22;
    }

    public static class SubscribeViewHolder extends RecyclerView.ViewHolder {
        public SubscribeListener listener;
        public SubscribeItemLayout itemLayout;
        public SubscribeItem subscribeItem;

        public SubscribeViewHolder(SubscribeListener l, @NonNull SubscribeItemLayout itemView) {
            super(itemView);
            this.listener = l;
            this.itemLayout = itemView;
            // Listeners are attached once per holder and read subscribeItem when the event fires,
            // so after a rebind they act on the new item.
            itemLayout.setOnBookClickListener(new SubscribeItemLayout.OnBookClickListener() {
                @Override
                public void onBookClick() {
                    // A tap before any bind does nothing.
                    if (subscribeItem == null) return;
                    PluginRely.openBookDetail(String.valueOf(subscribeItem.getBookId()));
                }
            });
            itemLayout.setOnSubscribeChangedListener(new SubscribeItemLayout.OnSubscribeChangedListener() {
                @Override
                public void onSubscribeChanged(boolean isChecked) {
                    if (isChecked) {
                        // Each callback compares the result with the currently bound item's id, so
                        // a reply for an item this holder no longer shows is ignored.
                        listener.subscribe(subscribeItem, new ShelfRequest.ResultCallback<Integer>() {
                            @Override
                            public void onFail(Integer result, int err_code, String err_msg) {
                                // 失败时恢复原订阅状态
                                if (result == subscribeItem.getBookId()) {
                                    itemLayout.setSubscribeState(subscribeItem.subscribeState);
                                }
                            }

                            @Override
                            public void onSuccess(Integer result) {
                                if (result == subscribeItem.getBookId()) {
                                    // The stored state changes only on success, and it is this
                                    // stored state that onFail restores.
                                    subscribeItem.subscribeState = 1;
                                }
                            }
                        });
                    } else {
                        listener.unsubscribe(subscribeItem, new ShelfRequest.ResultCallback<Integer>() {
                            @Override
                            public void onFail(Integer result, int err_code, String err_msg) {
                                // 失败时恢复原订阅状态
                                if (result == subscribeItem.getBookId()) {
                                    itemLayout.setSubscribeState(subscribeItem.subscribeState);
                                }
                            }

                            @Override
                            public void onSuccess(Integer result) {
                                if (result == subscribeItem.getBookId()) {
                                    // Unsubscribing records state 2.
                                    subscribeItem.subscribeState = 2;
                                }
                            }
                        });
                    }
                }
            });
        }

        public void bind(SubscribeItem item) {
            // The item is stored before the layout is filled, so the listeners see it as soon as
            // the row shows.
            this.subscribeItem = item;
            itemLayout.setData(item);
        }
    }

}
