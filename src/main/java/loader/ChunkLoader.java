package loader;

import download.ChunkDownloadTask;

/** A running (or finished) download of one chunk file. */
public class ChunkLoader {

    private final String mChunkFile;
    private final ChunkDownloadTask mTask;

    public ChunkLoader(String chunkFile, ChunkDownloadTask task) {
        mChunkFile = chunkFile;
        mTask = task;
    }

    public String getChunkFile() {
        return mChunkFile;
    }

    public ChunkDownloadTask getTask() {
        return mTask;
    }
}
