package com.torbedor.iReader.thirdplatform.push;

import com.torbedor.iReader.core.download.DownloadBookInfo;

/** A book named by a push message (chapter update or book to put on the shelf). */
public class PushBookInfo extends DownloadBookInfo {
}
