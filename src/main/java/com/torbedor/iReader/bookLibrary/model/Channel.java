package com.torbedor.iReader.bookLibrary.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.PluginLauncher;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * One tab of the book library: its id, title and the page it shows (a web or plugin url).
 * Channels are equal when their ids are equal.
 */
public class Channel implements Parcelable {

    public String id;
    public String name;
    public String url;
    /** False for fixed channels, which can't leave the user's list. */
    public boolean isEditable = true;
    /** A short badge such as "新", shown on the channel in the editor. */
    public String tag;
    /** Holds the page fragment while the channel's page exists; not parcelled. */
    public transient FragmentClient mFragmentClient = new FragmentClient(this);

    public Channel() {
    }

    public Channel(String id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    protected Channel(Parcel in) {
        id = in.readString();
        name = in.readString();
        url = in.readString();
        isEditable = in.readInt() != 0;
        tag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeInt(isEditable ? 1 : 0);
        dest.writeString(tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Channel)) return false;
        return TextUtils.equals(id, ((Channel) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "Channel{" + id + ", " + name + "}";
    }

    /** Builds (once) and keeps the fragment of a channel's page. */
    public static class FragmentClient {
        private final Channel channel;
        private BaseFragment fragment;

        FragmentClient(Channel channel) {
            this.channel = channel;
        }

        public BaseFragment getFragment() {
            return fragment;
        }

        public void setFragment(BaseFragment fragment) {
            this.fragment = fragment;
        }

        /** The channel's page: relative urls point at the backend; null when it can't be opened. */
        public BaseFragment createFragment() {
            if (fragment == null && !TextUtils.isEmpty(channel.url)) {
                Bundle args = new Bundle();
                args.putString("channel_id", channel.id);
                args.putString("channel_name", channel.name);
                args.putBoolean(WebFragment.KEY_SHOW_TITLE, false);
                String url = URL.toConversion(channel.url);
                if (url.startsWith("http")) {
                    url = URL.appendURLParam(url);
                }
                fragment = PluginLauncher.launch(url, args);
            }
            return fragment;
        }
    }
}
