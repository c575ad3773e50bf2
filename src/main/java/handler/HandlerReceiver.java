package handler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A screen that receives the app's local broadcasts: the actions of getIntentFilter() are
 * delivered to handlerReceive while the screen lives (ActivityBase registers it).
 */
public interface HandlerReceiver {

    IntentFilter getIntentFilter();

    void handlerReceive(Context context, Intent intent);
}
