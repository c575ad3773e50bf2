package listener;

/** Told when a folder's name or content changed. */
public interface FolderChangeListener {
    void onFolderChanged(String folderName);
}
