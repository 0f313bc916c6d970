/*
 * Parses a device reply made of fields separated by '*' and ended by '#', and holds the wire
 * characters the command classes build their payloads from. The constructor cuts the bytes at the
 * last '#', splits what is left on '*', and keeps field 0 as the text getOrder reads. getData
 * returns those fields, which is the shape each command's receiveAndCheck expects. DataKey is the
 * map key the commands store their payload under. When no '#' is present, the fields and the code
 * both stay null.
 */
package com.peldato.ws1n.protocol;

import java.util.ArrayList;
import java.util.Arrays;

public class CtdProtocol {

    /**
     * 井号
     */
    public static final byte PoundKey = '#';
    public static final byte[] PoundCode = {(byte) 0xC0, (byte) 0xA3};

    /**
     * 星号
     */
    public static final byte AsteriskKey = '*';
    public static final byte[] AsteriskCode = {(byte) 0xC0, (byte) 0xAA};

    public static final String DataKey = "Define_Data";

    private byte[][] bytesList;
    private String Code;

    public CtdProtocol(byte[] bytes) {
        //        获取最后一个井号的位置
        int endIndex = lastIndexOf(bytes, PoundKey);
        if (endIndex == -1) return;
        // Everything from the last '#' onward is dropped, so bytes after the terminator never
        // reach the fields.
        bytes = Arrays.copyOfRange(bytes, 0, endIndex);
        //        分割
        bytesList = divide(bytes, AsteriskKey);
        if (bytesList.length > 0) Code = new String(bytesList[0]);
    }

    /**
     * Returns -1 when no frame was parsed. Codes shorter than five characters are read as plain
     * integers, so "30" gives 30. A longer code is accepted only when it equals the one fixed long
     * value; otherwise the result is -1.
     */
    public int getOrder() {
        if (Code == null) return -1;
        if (Code.length() < 5) return Integer.parseInt(Code);
        if (Long.parseLong(Code) == Long.parseLong("95175308246")) {
            return 308246;
        }
        return -1;
    }

    public byte[][] getData() {
        return bytesList;
    }

    private static byte[][] divide(byte[] bytes, byte divideChar) {
        int count = 0;
        int start = 0;
        ArrayList<byte[]> list = new ArrayList<>();
        // At each '*' the slice from start up to the divider is stored, and count runs in step
        // with i. For example, "30*03*12" yields "30", "03" and "12", while "a**b" yields an empty
        // middle field.
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == divideChar) {
                list.add(Arrays.copyOfRange(bytes, start, count));
                start = ++count;
            } else {
                count++;
            }
        }
        // The last field is always added, so empty input gives one empty field and a trailing '*'
        // gives a trailing empty field.
        list.add(Arrays.copyOfRange(bytes, start, count));

        return list.toArray(new byte[list.size()][]);
    }

    private static int indexOf(byte[] bytes, byte value) {
        return indexOf(bytes, 0, value);
    }

    /**
     * Returns bytes.length, not -1, when the value is absent.
     */
    private static int indexOf(byte[] bytes, int fromIndex, byte value) {
        for (int i = fromIndex; i < bytes.length; i++) {
            if (bytes[i] == value) return i;
        }
        return bytes.length;
    }

    private static int lastIndexOf(byte[] bytes, byte value) {
        return lastIndexOf(bytes, bytes.length, value);
    }

    /**
     * Scans backward from just below lastIndex, so the byte at lastIndex itself is never checked.
     */
    private static int lastIndexOf(byte[] bytes, int lastIndex, byte value) {
        for (int i = lastIndex - 1; i >= 0; i--) {
            if (bytes[i] == value) return i;
        }
        return -1;
    }

}
