package com.torbedor.iReader.read.task;

/** One task prompt to show when leaving the reader: the task, and the texts of the prompt. */
public class ReadTaskItem {
    private final String key;
    private final ReadGoldTask task;
    private final String title;
    private final String content;
    private final String buttonText;

    private ReadTaskItem(Builder builder) {
        key = builder.key;
        task = builder.task;
        title = builder.title;
        content = builder.content;
        buttonText = builder.buttonText;
    }

    public String getKey() {
        return key;
    }

    public ReadGoldTask getTask() {
        return task;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getButtonText() {
        return buttonText;
    }

    public static class Builder {
        private final String key;
        private final ReadGoldTask task;
        private String title;
        private String content;
        private String buttonText;

        public Builder(String key, ReadGoldTask task) {
            this.key = key;
            this.task = task;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public ReadTaskItem build() {
            return new ReadTaskItem(this);
        }
    }
}
