/*
 * Shows downloadable reader skins as cards built in code, each with an icon loaded by Glide, a
 * name and a status line. setData copies the caller's list into the adapter's own list, which both
 * binding and the click handler read. A click passes on the entry found at click time. The status
 * line comes from comparing the skin name with the current reader skin setting, then from the
 * entry's download record.
 */
package u6;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

/**
 * Grid of skins: icon, name and state (in use / downloaded / download progress). A tap goes to the
 * item click listener.
 */
public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.Holder> {

    public interface ThemeItemClickListener {
        void onItemClick(View view, int position, FileDownloadInfor info);
    }

    private final Context mContext;
    /**
     * The adapter's own copy of the entries; setData replaces it wholesale, so later changes to
     * the caller's list do not reach the adapter.
     */
    private final ArrayList<FileDownloadInfor> mData = new ArrayList<>();
    private ThemeItemClickListener mListener;

    public ThemeListAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list leaves the adapter empty rather than failing.
     */
    public void setData(ArrayList<FileDownloadInfor> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
    }

    public void setOnItemClickListener(ThemeItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is built in code rather than inflated; the holder keeps direct references to
        // its three children, so binding needs no view lookups.
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = Util.dipToPixel(mContext, 8);
        root.setPadding(pad, pad, pad, pad);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView icon = new ImageView(mContext);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        icon.setBackgroundColor(Color.LTGRAY);
        // The icon fills the card width at a fixed 180 dp height, center-cropped, on a light grey
        // background that shows while loading or when there is no image.
        root.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Util.dipToPixel(mContext, 180)));
        TextView name = new TextView(mContext);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        name.setGravity(Gravity.CENTER);
        root.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView state = new TextView(mContext);
        state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        state.setTextColor(Color.GRAY);
        state.setGravity(Gravity.CENTER);
        root.addView(state, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(root, icon, name, state);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final FileDownloadInfor info = mData.get(position);
        holder.name.setText(info.mShowName);
        holder.state.setText(stateText(info));
        // With no icon URL the drawable is cleared, because a recycled holder would otherwise keep
        // showing the previous skin's icon.
        if (!TextUtils.isEmpty(info.mIconUrl)) {
            Glide.with(mContext).load(info.mIconUrl).into(holder.icon);
        } else {
            holder.icon.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind time, so inserts or
                // removals after binding still map to the right entry; NO_POSITION means the item
                // is gone and the click is dropped.
                int pos = holder.getAdapterPosition();
                if (mListener != null && pos != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(v, pos, mData.get(pos));
                }
            }
        });
    }

    /**
     * Checks run in order: a name equal to the configured reader skin wins over any download
     * state; an entry with no download record or no file path gets no text; otherwise the status
     * picks the label. A running download at 42.7 percent shows the running label with "42%",
     * since the int cast truncates.
     */
    private String stateText(FileDownloadInfor info) {
        if (info.mShowName != null && info.mShowName.equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin)) {
            return "使用中";
        }
        DOWNLOAD_INFO download = info.mDownload_INFO;
        if (download == null || download.filePathName == null) {
            return "";
        }
        switch (download.downloadStatus) {
            case DOWNLOAD_INFO.STATUS_FINISHED:
                return "已下载";
            case DOWNLOAD_INFO.STATUS_RUNNING:
                return "下载中 " + (int) download.mPercentage + "%";
            case DOWNLOAD_INFO.STATUS_PAUSED:
                return "已暂停";
            default:
                return "";
        }
    }

    /**
     * Holds the card root as itemView, plus its icon, name and status views.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView state;

        Holder(View itemView, ImageView icon, TextView name, TextView state) {
            super(itemView);
            this.icon = icon;
            this.name = name;
            this.state = state;
        }
    }
}
