package task;

/** What a finished task produced: code 0 on success, else the error code and message. */
public class TaskResult {
    public int code;
    public String message;
    public Object data;

    public TaskResult() {
    }

    public TaskResult(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
