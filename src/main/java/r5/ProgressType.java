package r5;

public enum ProgressType {
    CHAP_DOWNLOAD;
}
