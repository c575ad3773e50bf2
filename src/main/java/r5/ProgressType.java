package r5;

/** What the progress dialog of the reading screen waits for. */
public enum ProgressType {
    CHAP_DOWNLOAD
}
