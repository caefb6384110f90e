/*
 * Reads a gzip-compressed string table: after decompression come five fixed header bytes, a signed
 * 16-bit count, and that many modified-UTF-8 strings. Each static method wraps the given stream,
 * checks the header, reads only as far as it needs, and then closes everything, so each call needs
 * its own stream.
 */
package com.torvomex.android.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class StringPackage {

    private StringPackage() {
        // 此类不允许创建实例
    }

    /**
     * 验证字符串包头。
     */
    private static void verifyStringHeader(DataInputStream dis) throws IOException, IllegalArgumentException {
        // Uses the same five-byte check as the resource package, but with different expected
        // letters and a different final byte, so a resource package is rejected here.
        if ((dis.readByte() & 0xff) != 0x84
                || dis.readByte() != 'S'
                || dis.readByte() != 'T'
                || dis.readByte() != 'R'
                || (dis.readByte() & 0xff) != 6) {
            throw new IllegalArgumentException("字符串包数据不正确");
        }
    }

    /**
     * 读取指定输入流包含的字符串数据，并返回一个 <code>String</code> 数组。
     *
     * @throws java.lang.IllegalArgumentException 如果字符串包数据损坏。
     */
    public static String[] getAll(InputStream is) throws IOException, IllegalArgumentException {
        // Decompression always comes first; input that is not gzip data makes the GZIPInputStream
        // constructor throw an IOException before any header check.
        DataInputStream dis = new DataInputStream(new GZIPInputStream(is));

        try {
            // 验证字符串包头。
            verifyStringHeader(dis);

            // The count sizes the array, and each readUTF then consumes one length-prefixed
            // string.
            String[] strings = new String[dis.readShort()];

            for (int i = 0; i < strings.length; i++) {
                strings[i] = dis.readUTF();
            }

            return strings;
        } finally {
            try {
                dis.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * 读取指定输入流包含的字符串数量。
     *
     * @throws java.lang.IllegalArgumentException 如果字符串包数据损坏。
     */
    public static short getSizeOf(InputStream is) throws IOException, IllegalArgumentException {
        DataInputStream dis = new DataInputStream(new GZIPInputStream(is));

        try {
            // 验证字符串包头。
            verifyStringHeader(dis);

            return dis.readShort();
        } finally {
            try {
                dis.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * 读取指定输入流包含的指定索引处的字符串数据，并返回一个 <code>String</code>。
     *
     * @return 如果没有找到指定的字符串，则返回 <code>null</code>。
     * @throws java.lang.IllegalArgumentException 如果字符串包数据损坏。
     */
    public static String getStringAt(InputStream is, int index) throws IOException, IllegalArgumentException {
        DataInputStream dis = new DataInputStream(new GZIPInputStream(is));

        try {
            // 验证字符串包头。
            verifyStringHeader(dis);

            String string = null;
            short size = dis.readShort();

            for (int i = 0; i < size; i++) {
                if (i == index) {
                    string = dis.readUTF();
                    break;
                } else {
                    // Each skipped string is passed over using its unsigned 2-byte length prefix;
                    // for index 2, strings 0 and 1 are skipped and the third is decoded, while an
                    // index at or past the count returns null.
                    dis.skip(dis.readUnsignedShort());
                }
            }

            return string;
        } finally {
            try {
                dis.close();
            } catch (IOException ex) {
            }
        }
    }
}
