package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.ui.fragment.ChannelManagerFragment;

/** Presenter of the channel editor: the editor works on ChannelManager's lists. */
public class ChannelManagerPresenter extends FragmentPresenter<ChannelManagerFragment> {

    public ChannelManagerPresenter(ChannelManagerFragment view) {
        super(view);
    }

    public ChannelManager getChannelManager() {
        return ChannelManager.getInstance();
    }
}
