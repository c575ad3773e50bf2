package com.torbedor.iReader.ui.extension.view.listener;

import com.torbedor.iReader.read.Config.ReadStyleItem;

/** A layout style (line and paragraph spacing) was picked; what tells the kind of change. */
public interface StyleItemListener {

    void onStyleChanged(ReadStyleItem item, int what);
}
