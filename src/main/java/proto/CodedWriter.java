/*
 * Encodes protocol buffer wire format into a fixed byte array. Static helpers compute how many
 * bytes a tag, varint or length-delimited field header will take, and can encode a tag or varint
 * straight into an array. Instance methods append tags, varints and fixed-width little-endian
 * values at position, and throw IOException once limit is reached. Tags combine the field number
 * shifted left by three with the Wire library's wire type value.
 */
package proto;

import com.squareup.wire.WireType;

import java.io.IOException;

public final class CodedWriter {
    public final byte[] buffer;
    /**
     * One past the last writable index: the offset plus the length given to the constructor.
     */
    public final int limit;
    /**
     * Next index to write; each write advances it.
     */
    public int position;

    public CodedWriter(byte[] bytes, int offset, int length) {
        this.buffer = bytes;
        this.position = offset;
        this.limit = offset + length;
    }

    public static CodedWriter wrap(byte[] buffer) {
        return wrap(buffer, 0, buffer.length);
    }

    public static CodedWriter wrap(byte[] buffer, int start, int len) {
        return new CodedWriter(buffer, start, len);
    }

    /**
     * Negative ints are sign-extended to 64 bits when written, so they always take 10 bytes.
     */
    public static int int32SizeNoTag(int value) {
        if (value >= 0) {
            return int32Size(value);
        }
        return 10;
    }

    public static int int64SizeNoTag(long value) {
        if (value >= 0) {
            return int64Size(value);
        }
        return 10;
    }

    public static int makeTag(int fieldNumber, WireType wireType) {
        return (fieldNumber << 3) | wireType.value();
    }

    public static int tagSize(int fieldNumber, WireType wireType) {
        // The wire type fills only the low three bits, so the size depends on the field number
        // alone, e.g. field 15 gives tag 120 and 1 byte, and field 16 gives 128 and 2 bytes.
        return int32SizeNoTag(makeTag(fieldNumber, wireType));
    }

    public static int int32FieldSize(int fieldNumber, int value) {
        return tagSize(fieldNumber, WireType.LENGTH_DELIMITED) + int32SizeNoTag(value);
    }

    public static int bytesFieldSize(int fieldNumber, int length) {
        // Counts the tag, the length prefix and the payload, e.g. field 1 with 300 bytes gives 1 +
        // 2 + 300 = 303.
        return tagSize(fieldNumber, WireType.LENGTH_DELIMITED) + int32SizeNoTag(length) + length;
    }

    public static int varintTagSize(int fieldNumber) {
        return int32Size(makeTag(fieldNumber, WireType.VARINT));
    }

    // varint编码所占字节数
    public static int int32Size(int value) {
        // Each test checks whether any bit above the next 7-bit group is set; e.g. 300 passes the
        // 14-bit test and needs 2 bytes, while a negative int has its top bit set and reaches 5.
        if ((value & (~0 << 7)) == 0) return 1;
        if ((value & (~0 << 14)) == 0) return 2;
        if ((value & (~0 << 21)) == 0) return 3;
        if ((value & (~0 << 28)) == 0) return 4;
        return 5;
    }

    // varint编码所占字节数
    public static int int64Size(long value) {
        if ((value & (~0L << 7)) == 0L) return 1;
        if ((value & (~0L << 14)) == 0L) return 2;
        if ((value & (~0L << 21)) == 0L) return 3;
        if ((value & (~0L << 28)) == 0L) return 4;
        if ((value & (~0L << 35)) == 0L) return 5;
        if ((value & (~0L << 42)) == 0L) return 6;
        if ((value & (~0L << 49)) == 0L) return 7;
        if ((value & (~0L << 56)) == 0L) return 8;
        if ((value & (~0L << 63)) == 0L) return 9;
        return 10;
    }

    public static int zigZag32(int value) {
        // Maps signed values to unsigned ones so that small magnitudes stay short: -1 becomes 1, 1
        // becomes 2 and -2 becomes 3.
        return (value << 1) ^ (value >> 31);
    }

    public static long zigZag64(long value) {
        return (value << 1) ^ (value >> 63);
    }

    /**
     * Writes only the tag and the length prefix for len bytes and returns the header size, e.g.
     * field 1 with len 300 gives 3; the payload bytes are not copied.
     */
    public static int encodeBytesField(int fieldNumber, byte[] buf, int offset, int len) {
        int p = offset;
        int size = encodeTag(fieldNumber, WireType.LENGTH_DELIMITED, buf, p);
        p += size;
        size = encodeVarint(len, buf, p);
        p += size;
        return p - offset;
    }

    public static int encodeTag(int fieldNumber, WireType wireType, byte[] buf, int offset) {
        int tag = makeTag(fieldNumber, wireType);
        return encodeVarint(tag, buf, offset);
    }

    /**
     * Writes the low 7-bit groups first, with the high bit marking that more follow, and returns
     * the byte count, e.g. 300 writes 0xAC 0x02 and returns 2; buf must have room, as an index
     * past its end throws ArrayIndexOutOfBoundsException.
     */
    public static int encodeVarint(long v, byte[] buf, int offset) {
        int p = offset;
        while ((v & ~0x7FL) != 0L) {
            buf[p] = (byte) ((int) ((v & 0x7F) | 0x80));
            v >>>= 7;
            p++;
        }
        buf[p] = (byte) ((int) v);
        return p + 1 - offset;
    }

    /**
     * Little-endian: 0x01020304 is written as 04 03 02 01.
     */
    public void writeFixed32(int v) throws IOException {
        writeByte(v & 0xff);
        writeByte((v >> 8) & 0xff);
        writeByte((v >> 16) & 0xff);
        writeByte((v >> 24) & 0xff);
    }

    public void writeFixed64(long v) throws IOException {
        writeByte((int) (v) & 0xff);
        writeByte((int) (v >> 8) & 0xff);
        writeByte((int) (v >> 16) & 0xff);
        writeByte((int) (v >> 24) & 0xff);
        writeByte((int) (v >> 32) & 0xff);
        writeByte((int) (v >> 40) & 0xff);
        writeByte((int) (v >> 48) & 0xff);
        writeByte((int) (v >> 56) & 0xff);
    }

    public void writeRawByte(byte value) throws IOException {
        // Throws when no byte is left, before anything is stored.
        if (position == limit) {
            throw new IOException("Out of space: position=" +
                    position + ", limit=" + limit);
        }
        buffer[position++] = value;
    }

    public void writeByte(int value) throws IOException {
        writeRawByte((byte) value);
    }

    public void writeRawBytes(byte[] value) throws IOException {
        writeRawBytes(value, 0, value.length);
    }

    public void writeRawBytes(byte[] value, int offset, int length)
            throws IOException {
        // Checks the whole length up front, so a copy that would not fit writes nothing.
        if (limit - position < length) {
            throw new IOException("Out of space: position=" +
                    position + ", limit=" + limit);
        }
        System.arraycopy(value, offset, buffer, position, length);
        position += length;
    }

    /**
     * Negative values take the 64-bit path and use 10 bytes, matching int32SizeNoTag.
     */
    public void writeInt32NoTag(int value) throws IOException {
        if (value >= 0) {
            writeVarint32(value);
        } else {
            // Must sign-extend.
            writeVarint64(value);
        }
    }

    /**
     * 写入tag到缓存
     *
     * @throws IOException 越界时抛出异常
     */
    public void writeTag(int fieldNumber, WireType wireType) throws IOException {
        writeVarint32(makeTag(fieldNumber, wireType));
    }

    /**
     * Writes byte by byte, so running out of space mid-value leaves the earlier bytes written and
     * position advanced; the unsigned shift makes a negative int end after 5 bytes.
     */
    public void writeVarint32(int value) throws IOException {
        while (true) {
            if ((value & ~0x7F) == 0) {
                writeByte(value);
                return;
            } else {
                writeByte((value & 0x7F) | 0x80);
                value >>>= 7;
            }
        }
    }

    public void writeVarint64(long value) throws IOException {
        while (true) {
            if ((value & ~0x7FL) == 0) {
                writeByte((int) value);
                return;
            } else {
                writeByte(((int) value & 0x7F) | 0x80);
                value >>>= 7;
            }
        }
    }
}
