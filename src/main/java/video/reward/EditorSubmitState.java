/*
 * Process-wide flags for an editor submission: whether it was submitted, a status code, whether a
 * super submission was accepted, and whether the last submit counted as super. Callers get the
 * shared object from getInstance and set the flags after a submit. Later, showSubmitResult picks a
 * toast from the super flag and then clears only that flag. reset clears the other three fields
 * but leaves superSubmit unchanged.
 */
package video.reward;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;

public class EditorSubmitState {
    public boolean submitted;
    public int     submitStatus;
    public boolean superAccepted;
    public boolean superSubmit;
    public static EditorSubmitState instance;

    public static EditorSubmitState getInstance() {
        if (instance == null) {
            synchronized (EditorSubmitState.class) {
                if (instance == null) {
                    instance = new EditorSubmitState();
                    return instance;
                }
            }
        }
        return instance;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public int getStatus() {
        return submitStatus;
    }

    public boolean isSuperAccepted() {
        // Acceptance only counts while submitted is true, so setSubmitted(false) or reset hides a
        // stale accepted flag.
        return submitted && superAccepted;
    }

    public boolean isSuperSubmit() {
        return superSubmit;
    }

    public void reset() {
        submitted = false;
        superAccepted = false;
        submitStatus = 0;

    }

    public void clearSuperSubmit() {
        superSubmit = false;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
        // superSubmit follows submitted here, so making them differ needs a later setSuperSubmit
        // call.
        setSuperSubmit(submitted);
    }

    public void setSuperAccepted(boolean superAccepted) {
        this.superAccepted = superAccepted;
    }

    public void setSuperSubmit(Boolean superSubmit) {
        this.superSubmit = superSubmit;
    }

    public void setStatus(int submitStatus) {
        this.submitStatus = submitStatus;
    }

    public void showSubmitResult() {
        if (isSuperSubmit()) {
            APP.showToast(R.string.editor_super_submit_success);
        } else {
            APP.showToast(R.string.editor_submit_success);
        }
        // Cleared after the toast, so a second call without a new submit shows the plain message.
        clearSuperSubmit();
    }

}
