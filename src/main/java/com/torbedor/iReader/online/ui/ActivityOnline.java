package com.torbedor.iReader.online.ui;

import com.torbedor.iReader.ui.activity.ActivityContainer;

/**
 * Full-screen online page (store, book detail, shop): the url of the "url" extra shown like any
 * ActivityContainer page. Pages started from here may answer with result 4098 to close it.
 */
public class ActivityOnline extends ActivityContainer {
}
