package com.torbedor.iReader.JNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the reading engine's native helper library, which is not available here. The data
 * cipher is not reproduced: DataEncode and DataDecode leave the bytes as they are. Files saved
 * with a CRC get a 2-byte checksum after the data, which FileLoadDataCRC checks.
 */
public class Common {

    public static int DataEncode(byte[] data, int len, int key) {
        return data == null ? -1 : 0;
    }

    public static int DataDecode(byte[] data, int len, int key) {
        return data == null ? -1 : 0;
    }

    /** Writes len bytes of data and a 2-byte checksum. Returns 0, or -1 on failure. */
    public static int FileSaveDataCRC(String path, byte[] data, int len) {
        if (path == null || data == null || len < 0 || len > data.length) {
            return -1;
        }
        int crc = crc16(data, len);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data, 0, len);
            out.write(crc & 0xFF);
            out.write((crc >> 8) & 0xFF);
            return 0;
        } catch (IOException e) {
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Reads len bytes into data and checks the checksum after them. Returns 0, or -1. */
    public static int FileLoadDataCRC(String path, byte[] data, int len) {
        if (path == null || data == null || len < 0 || len > data.length) {
            return -1;
        }
        File file = new File(path);
        if (file.length() != len + 2) {
            return -1;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int off = 0;
            while (off < len) {
                int n = in.read(data, off, len - off);
                if (n < 0) {
                    return -1;
                }
                off += n;
            }
            int crc = in.read() | (in.read() << 8);
            return crc == crc16(data, len) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** CRC-16/CCITT of the first len bytes. */
    private static int crc16(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
