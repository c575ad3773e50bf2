package g6;

/**
 * Events of a FileTask: 0 done, 5 failed (data is the exception).
 */
public interface TaskEventListener {
    void onEvent(int type, Object data);
}
