/*
 * Serializes and parses little-endian binary messages in a ByteBuffer. A new instance leaves two
 * bytes free at the front, and the typed write calls append fields in order. toByteArray stamps
 * the total length into those two bytes and returns the message. readFrom loads such a message and
 * skips the length prefix. Every read advances the shared buffer position, so reads must follow
 * the writer's call order.
 */
package com.baidu.rtc.model;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class LittleEndianBuffer {

    /**
     * Capacity allocated by the constructor; writing past it throws BufferOverflowException.
     */
    public static final int BUFFER_SIZE = 8 * 1024;
    private ByteBuffer buffer;

    public LittleEndianBuffer() {
        buffer = ByteBuffer.allocate(BUFFER_SIZE);
        buffer.order(ByteOrder.LITTLE_ENDIAN); //需要设置
        // Leaves bytes 0 and 1 free for the length prefix that toByteArray fills in, so the first
        // write lands at offset 2.
        buffer.position(2);
    }

    /**
     * Swaps in another buffer as it is, keeping that buffer's own byte order and position. A
     * ByteBuffer not set otherwise is big-endian, so its multi-byte reads would differ from this
     * class's own buffers.
     */
    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Same effect as setBuffer.
     */
    public void setBuffer2(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    /**
     * Moves to absolute offset 10 whatever the current position, so repeated calls land on the
     * same byte.
     */
    public void skipHeader() {
        buffer.position(10);
    }

    /**
     * Only the byte value 1 reads as true; 0 and every other value read as false.
     */
    public Boolean readBoolean() {
        return buffer.get() == (byte) 1;
    }

    public void writeBoolean(Boolean value) {
        buffer.put(value ? (byte) 1 : (byte) 0);
    }

    public byte readByte() {
        return buffer.get();
    }

    public void writeByte(byte value) {
        buffer.put(value);
    }

    /**
     * Reads a signed two-byte length, then that many bytes. A length of zero or below yields an
     * empty array. A length larger than what is left throws before allocating. Lengths written
     * from arrays over 32767 bytes wrap negative, so they read back empty and their bytes stay
     * unread.
     */
    public byte[] readShortBytes() {
        short length = buffer.getShort();
        byte[] value = new byte[0];
        if (length > 0) {
            if (length > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            value = new byte[length];
            buffer.get(value);
        }
        return value;
    }

    /**
     * The length is cast to short, so readShortBytes only matches arrays up to 32767 bytes.
     */
    public void writeShortBytes(byte[] value) {
        buffer.putShort((short) value.length);
        buffer.put(value);
    }

    /**
     * Unlike readShortBytes, a length of zero or below returns null rather than an empty array.
     */
    public byte[] readIntBytes() {
        int length = buffer.getInt();
        byte[] value = null;
        if (length > 0) {
            if (length > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            value = new byte[length];
            buffer.get(value);
        }
        return value;
    }

    public void writeIntBytes(byte[] value) {
        buffer.putInt(value.length);
        buffer.put(value);
    }

    public short readShort() {
        return buffer.getShort();
    }

    public void writeShort(short value) {
        buffer.putShort(value);
    }

    public int readInt() {
        return buffer.getInt();
    }

    public void writeInt(int value) {
        buffer.putInt(value);
    }

    public long readLong() {
        return buffer.getLong();
    }

    public void writeLong(long value) {
        buffer.putLong(value);
    }

    public void writeDouble(double value) {
        buffer.putDouble(value);
    }

    /**
     * Encodes with the platform default charset, so the prefix counts bytes, not characters. Null
     * and empty strings both write a zero length and read back as an empty string.
     */
    public void writeString(String value) {
        if (value == null) {
            buffer.putShort((short) 0);
        } else {
            buffer.putShort((short) value.getBytes().length);
            if (value.getBytes().length > 0) {
                buffer.put(value.getBytes());
            }
        }
    }

    /**
     * There is no remaining-bytes check: a length beyond the data makes get throw
     * BufferUnderflowException. Every Java platform must support UTF-8, so the catch does not run
     * in practice.
     */
    public String readUtf8String() {
        String str = "";
        short length = buffer.getShort();
        if (length > 0) {
            byte[] v = new byte[length];
            buffer.get(v);
            try {
                str = new String(v, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Same layout as readUtf8String, but each byte decodes to one ISO-8859-1 character.
     */
    public String readIso88591String() {
        String str = "";
        short length = buffer.getShort();
        if (length > 0) {
            byte[] v = new byte[length];
            buffer.get(v);
            try {
                str = new String(v, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Writes a two-byte count, then each string as a short-prefixed byte array in the default
     * charset.
     */
    public void writeStringList(ArrayList<String> value) {
        if (value == null) {
            writeInt(0);
            return;
        }
        int count = value.size();
        writeShort((short) count);
        for (int i = 0; i < count; i++) {
            writeShortBytes(value.get(i).getBytes());
        }
    }

    /**
     * Null and an empty array both produce a single zero count.
     */
    public void writeIntArray(int[] value) {
        if (value == null) {
            writeInt(0);
            return;
        }
        int count = value.length;
        writeInt(count);
        for (int i = 0; i < count; i++) {
            writeInt(value[i]);
        }
    }

    /**
     * A null element fails with NullPointerException when unboxed, after the earlier elements are
     * already written.
     */
    public void writeIntegerArray(Integer[] value) {
        if (value == null) {
            writeInt(0);
            return;
        }
        int count = value.length;
        writeInt(count);
        for (int i = 0; i < count; i++) {
            writeInt(value[i]);
        }
    }

    /**
     * Checks the count against the bytes left before allocating. With 10 bytes remaining at most 2
     * ints fit, so a count of 3 throws BufferUnderflowException, and so does any negative count.
     */
    public int[] readIntArray() {
        int count = readInt();
        if (count < 0 || count > buffer.remaining() / 4) {
            throw new BufferUnderflowException();
        }
        int[] array = new int[count];
        for (int i = 0; i < count; i++) {
            array[i] = readInt();
        }
        return array;
    }

    public void writeShortArray(short[] value) {
        if (value == null) {
            writeInt(0);
            return;
        }
        int count = value.length;
        writeInt(count);
        for (int i = 0; i < count; i++) {
            writeShort(value[i]);
        }
    }

    /**
     * Same guard as readIntArray, at two bytes per element.
     */
    public short[] readShortArray() {
        int count = readInt();
        if (count < 0 || count > buffer.remaining() / 2) {
            throw new BufferUnderflowException();
        }
        short[] array = new short[count];
        for (int i = 0; i < count; i++) {
            array[i] = readShort();
        }
        return array;
    }

    /**
     * Takes every byte from the current position to the limit, leaving none to read.
     */
    public byte[] readRemaining() {
        byte[] array = new byte[buffer.remaining()];
        buffer.get(array);
        return array;
    }

    /**
     * Uses the write position as the total length, prefix included, and writes it at absolute
     * offset 0. It then copies bytes 0 up to that length. Example: a new instance after one
     * writeInt sits at position 6, so the result is 6 bytes beginning 06 00. The position ends at
     * the length, so later writes still append.
     */
    public byte[] toByteArray() {
        short length = (short) buffer.position();
        buffer.putShort(0, length);
        byte[] ss = new byte[length];
        buffer.position(0);
        buffer.get(ss);
        return ss;
    }

    /**
     * ByteBuffer.wrap shares the array instead of copying it, so later changes to data show
     * through. The two-byte length prefix is read and discarded, so the next read returns the
     * first field.
     */
    public void readFrom(byte[] data) {
        buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN); //需要设置
        readShort();
    }
}
