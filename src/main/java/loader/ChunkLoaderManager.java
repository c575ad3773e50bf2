package loader;

import java.util.HashMap;
import java.util.Map;

/** The chunk downloads by chunk file, so one chunk is fetched only once at a time. */
public class ChunkLoaderManager {

    private static final ChunkLoaderManager INSTANCE = new ChunkLoaderManager();

    private final Map<String, ChunkLoader> mLoaders = new HashMap<>();

    public static ChunkLoaderManager getInstance() {
        return INSTANCE;
    }

    public synchronized ChunkLoader get(String chunkFile) {
        return mLoaders.get(chunkFile);
    }

    /** Adds (or replaces) the loader of its chunk file. */
    public synchronized void add(ChunkLoader loader) {
        if (loader != null) {
            mLoaders.put(loader.getChunkFile(), loader);
        }
    }

    public synchronized void remove(String chunkFile) {
        mLoaders.remove(chunkFile);
    }
}
