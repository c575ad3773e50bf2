package util;

import java.io.IOException;

/** Reads bytes of one cached video chunk; offset is relative to the chunk's first byte. */
public interface ChunkReader {

    /** Bytes read into buffer (from its start), or -1 when none can be had. */
    int read(byte[] buffer, int offset, int size) throws IOException;

    void close();
}
