/*
 * ShareTask whose prepare and doShare do nothing and whose canShare always returns true, so it
 * passes every check without sending anything.
 */
package app.share;

import android.content.Context;

import com.torbedor.iReader.Platform.Share.MessageReq;

/**
 * 不做任何处理的分享action
 */

public class NoopShareTask extends ShareTask {


    public NoopShareTask(Context context, MessageReq req) {
        super(context, req);
    }

    @Override
    public void prepare() {

    }

    @Override
    public boolean canShare() {
        return true;
    }

    @Override
    public void doShare() {

    }

}
