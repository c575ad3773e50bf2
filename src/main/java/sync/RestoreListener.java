package sync;

import java.util.ArrayList;

/** Result of a restore from the cloud: the restored entries, or the error code. */
public interface RestoreListener {

    void onError(int errorCode);

    void onFinish(ArrayList result);
}
