/*
 * An immutable carrier of popup texts. PopupBuilder fixes the key and task at construction and
 * takes every other text through chained setters. build copies each value into a ReadPopup whose
 * fields are final, so later builder calls do not change a popup that was already built. Any text
 * that was never set stays null; RewardDialog reads the title, message or content, and the two
 * button texts.
 */
package gold.task;

import com.torbedor.iReader.read.task.ReadGoldTask;

/**
 * What a reading popup shows (title, text, buttons) and the gold task it belongs to; built with
 * PopupBuilder.
 */
public class ReadPopup {

    private final String key;
    private final ReadGoldTask task;
    private final String title;
    private final String content;
    private final String message;
    private final String buttonText;
    private final String negativeText;
    private final String positiveText;
    private final String jumpUrl;

    /**
     * Copies all nine builder fields. A field added to PopupBuilder has to be copied here as well,
     * or it stays null on the popup.
     */
    private ReadPopup(PopupBuilder b) {
        key = b.key;
        task = b.task;
        title = b.title;
        content = b.content;
        message = b.message;
        buttonText = b.buttonText;
        negativeText = b.negativeText;
        positiveText = b.positiveText;
        jumpUrl = b.jumpUrl;
    }

    /** Key of the task (e.g. "reading_task", "reading_gold_draw_task"). */
    public String getKey() {
        return key;
    }

    /** The task behind the popup; null for popups of no task. */
    public ReadGoldTask getTask() {
        return task;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * RewardDialog shows this text in preference to content whenever it is non-empty.
     */
    public String getMessage() {
        return message;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    /**
     * The setters return the builder for chaining. Calling the same setter twice keeps the last
     * value.
     */
    public static class PopupBuilder {
        private final String key;
        private final ReadGoldTask task;
        private String title;
        private String content;
        private String message;
        private String buttonText;
        private String negativeText;
        private String positiveText;
        private String jumpUrl;

        public PopupBuilder(String key, ReadGoldTask task) {
            this.key = key;
            this.task = task;
        }

        public PopupBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public PopupBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public PopupBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public PopupBuilder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public PopupBuilder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public PopupBuilder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public PopupBuilder setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
            return this;
        }

        /**
         * Each call makes a new ReadPopup, so one builder can produce several independent popups.
         */
        public ReadPopup build() {
            return new ReadPopup(this);
        }
    }
}
