/*
 * Parses a binary resource package from a stream: five fixed header bytes, a signed 16-bit entry
 * count, then for each entry a modified-UTF-8 name, a 32-bit length and that many data bytes. Each
 * static method verifies the header, walks the entries in order until it has what it needs, and
 * closes the stream, so one stream serves only one call. The constructor loads every entry through
 * getAll and keeps the array, and the instance methods answer the same questions from memory. Name
 * lookups ignore case, while equals compares names exactly.
 */
package com.torvomex.android.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 这个类提供读取和解析资源包的功能。
 */
public final class ResourcePackage {

    /**
     * 初始化资源开发包
     *
     * @throws java.lang.IllegalArgumentException 如果资源包数据损坏。
     */
    public ResourcePackage(InputStream is) throws IOException, IllegalArgumentException {
        // The stream is fully read and closed here, and files is not reassigned afterwards, so the
        // instance methods below all work on this one array.
        files = getAll(is);
    }

    /**
     * 验证资源文件头。
     */
    static void verifyResourceHeader(DataInputStream dis) throws IOException, IllegalArgumentException {
        // Reads up to five bytes and rejects the stream unless each one matches; the masks make
        // the first and last bytes compare as unsigned values from 0 to 255.
        if ((dis.readByte() & 0xff) != 0x84
                || dis.readByte() != 'B'
                || dis.readByte() != 'I'
                || dis.readByte() != 'N'
                || (dis.readByte() & 0xff) != 9) {
            throw new IllegalArgumentException("资源包数据不正确");
        }
    }

    /**
     * 读取指定输入流包含的资源文件，并返回一个 <code>ResourceFile</code> 数组。
     *
     * @throws java.lang.IllegalArgumentException 如果资源包数据损坏。
     */
    public static ResourceFile[] getAll(InputStream is) throws IOException, IllegalArgumentException {
        // Reuses the caller's DataInputStream instead of wrapping it again; either way the finally
        // block closes it, and closing the wrapper also closes the stream underneath.
        DataInputStream dis = is instanceof DataInputStream
                ? (DataInputStream) is
                : new DataInputStream(is);

        try {
            // 验证资源文件头。
            verifyResourceHeader(dis);

            // The count is a signed short, so a package holds at most 32767 entries.
            ResourceFile[] files = new ResourceFile[dis.readShort()];

            for (int i = 0; i < files.length; i++) {
                String name = dis.readUTF();
                // The name is followed by a 4-byte length and exactly that many data bytes;
                // readFully throws EOFException if the stream ends first.
                byte[] data = new byte[dis.readInt()];

                dis.readFully(data);
                files[i] = new ResourceFile(name, data);
            }

            return files;
        } finally {
            // An exception thrown while closing is swallowed, so it never replaces the returned
            // value or an exception already in flight.
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * 读取指定输入流包含的资源文件数据，并返回一个 <code>byte</code> 数组。
     *
     * @return 如果没有找到指定的文件，则返回 <code>null</code>。
     * @throws java.lang.IllegalArgumentException 如果资源包数据损坏。
     */
    public static byte[] getData(InputStream is, final String name) throws IOException, IllegalArgumentException {
        DataInputStream dis = is instanceof DataInputStream
                ? (DataInputStream) is
                : new DataInputStream(is);

        try {
            // 验证资源文件头。
            verifyResourceHeader(dis);

            byte[] data = null;
            short size = dis.readShort();

            for (int i = 0; i < size; i++) {
                // Both names are lowercased, so "Icon.png" and "icon.PNG" match; the first
                // matching entry wins, and later duplicates are never reached.
                if (dis.readUTF().toLowerCase().equals(name.toLowerCase())) {
                    data = new byte[dis.readInt()];
                    dis.readFully(data);
                    break;
                } else {
                    // A non-matching entry's data is skipped by its stored length, so the next
                    // readUTF starts at the next name.
                    dis.skipBytes(dis.readInt());
                }
            }

            return data;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * 读取指定输入流包含的指定索引处的资源文件，并返回一个 <code>ResourceFile</code>。
     *
     * @return 如果没有找到指定的文件，则返回 <code>null</code>。
     * @throws java.lang.IllegalArgumentException 如果资源包数据损坏。
     */
    public static ResourceFile getFileAt(InputStream is, int index) throws IOException, IllegalArgumentException {
        DataInputStream dis = is instanceof DataInputStream
                ? (DataInputStream) is
                : new DataInputStream(is);

        try {
            // 验证资源文件头。
            verifyResourceHeader(dis);

            ResourceFile file = null;
            short size = dis.readShort();

            for (int i = 0; i < size; i++) {
                // An index outside 0 to size-1 never matches, so every entry is skipped and null
                // is returned; for example, index 5 in a 3-entry package.
                if (i == index) {
                    String name = dis.readUTF();
                    byte[] data = new byte[dis.readInt()];

                    dis.readFully(data);
                    file = new ResourceFile(name, data);
                    break;
                } else {
                    // readUTF stores the name's byte length as an unsigned 2-byte prefix, so
                    // reading that prefix and skipping that many bytes passes over the name
                    // without decoding it.
                    dis.skipBytes(dis.readUnsignedShort());
                    dis.skipBytes(dis.readInt());
                }
            }

            return file;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * 读取指定输入流包含的指定索引处的资源文件名称，并返回一个 <code>String</code>。
     *
     * @return 如果没有找到指定的文件，则返回 <code>null</code>。
     * @throws java.lang.IllegalArgumentException 如果资源包数据损坏。
     */
    public static String getNameAt(InputStream is, int index) throws IOException, IllegalArgumentException {
        DataInputStream dis = is instanceof DataInputStream
                ? (DataInputStream) is
                : new DataInputStream(is);

        try {
            // 验证资源文件头。
            verifyResourceHeader(dis);

            String name = null;
            short size = dis.readShort();

            for (int i = 0; i < size; i++) {
                // Only the name of the matching entry is read; its data is left unread when the
                // stream is closed.
                if (i == index) {
                    name = dis.readUTF();
                    break;
                } else {
                    dis.skipBytes(dis.readUnsignedShort());
                    dis.skipBytes(dis.readInt());
                }
            }

            return name;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * 读取指定输入流包含的资源文件，并返回一个 <code>ResourceEnumeration</code>。
     *
     * @throws java.lang.IllegalArgumentException 如果资源包数据损坏。
     */
    public static ResourceEnumeration getResourceEnumeration(InputStream is) throws IOException, IllegalArgumentException {
        // Unlike the other static methods, no header check or close happens here; the stream is
        // passed unchanged to ResourceEnumeration.
        return new ResourceEnumeration(is);
    }

    /**
     * 读取指定输入流包含的资源文件数量。
     *
     * @throws java.lang.IllegalArgumentException 如果资源包数据损坏。
     */
    public static short getSizeOf(InputStream is) throws IOException, IllegalArgumentException {
        DataInputStream dis = is instanceof DataInputStream
                ? (DataInputStream) is
                : new DataInputStream(is);

        try {
            // 验证资源文件头。
            verifyResourceHeader(dis);
            // Only the header and the count are read; the entries after them are left unread when
            // the stream is closed.
            return dis.readShort();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * 读取指定输入流包含的指定资源文件的序号。
     *
     * @return 如果没有找到指定的文件，则返回 -1。
     * @throws java.lang.IllegalArgumentException 如果资源包数据损坏。
     */
    public static int indexOf(InputStream is, final String name) throws IOException, IllegalArgumentException {
        DataInputStream dis = is instanceof DataInputStream
                ? (DataInputStream) is
                : new DataInputStream(is);

        try {
            // 验证资源文件头。
            verifyResourceHeader(dis);

            short size = dis.readShort();

            for (int i = 0; i < size; i++) {
                // The returned position is the same index that getFileAt and getNameAt accept for
                // a stream with the same contents.
                if (dis.readUTF().toLowerCase().equals(name.toLowerCase())) {
                    return i;
                }

                dis.skipBytes(dis.readInt());
            }

            // 没有找到
            return -1;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /* Instance members */
    private ResourceFile[] files;

    /**
     * 返回此对象是否等同于另一个对象。
     *
     * @return <code>true</code> 如果此对象等同于另一个对象，否则 <code>false</code>。
     */
    @Override
    public final boolean equals(Object obj) {
        final ResourcePackage packageObj;

        if (obj instanceof ResourcePackage) {
            packageObj = (ResourcePackage) obj;
        } else {
            return false;
        }

        // Entries are compared by position, so the same files in a different order make the
        // packages unequal; names are compared case-sensitively here, unlike in getData and
        // indexOf.
        if (files.length != packageObj.files.length) {
            return false;
        } else {
            for (int i = 0; i < files.length; i++) {
                if (!files[i].name.equals(packageObj.files[i].name)) {
                    return false;
                }
            }
        }

        // Data is compared only after every name has matched, checking lengths first and then each
        // byte.
        for (int i = 0; i < files.length; i++) {
            if (files[i].data.length != packageObj.files[i].data.length) {
                return false;
            } else {
                for (int j = 0; j < files[i].data.length; j++) {
                    if (files[i].data[j] != packageObj.files[i].data[j]) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Names in order, as equals compares them; equal packages have equal names.
        int hash = files.length;
        for (int i = 0; i < files.length; i++) {
            // Worked example: two entries "a" and "b" give 31 * (31 * 2 + 97) + 98 = 5027.
            hash = 31 * hash + files[i].name.hashCode();
        }
        return hash;
    }

    /**
     * 返回这个包中的所有资源文件，并返回一个 <code>ResourceFile</code> 数组。
     */
    public final ResourceFile[] getAll() {
        // Returns the held array itself, so changing its elements changes this package's contents,
        // its equality and its hash.
        return files;
    }

    /**
     * 返回这个包中的指定名称的资源文件数据，并返回一个 <code>byte</code> 数组。
     *
     * @return 如果没有找到指定的文件，则返回 <code>null</code>。
     */
    public final byte[] getData(String name) {
        for (int i = 0; i < files.length; i++) {
            // Uses the same case-insensitive, first-match rule as the static getData, but searches
            // the loaded array instead of a stream.
            if (files[i].name.toLowerCase().equals(name.toLowerCase())) {
                return files[i].data;
            }
        }

        return null;
    }

    /**
     * 返回这个包中的指定索引处的资源文件，并返回一个 <code>ResourceFile</code>。
     *
     * @return 如果索引小于零或不小于资源开发包中的文件数量，则返回 <code>null</code>。
     */
    public final ResourceFile getFileAt(int index) {
        // An out-of-range index, including a negative one, gives null instead of an exception, as
        // the static getFileAt does.
        return index >= 0 && index < files.length ? files[index] : null;
    }

    /**
     * 返回这个包中的指定名称的资源文件的序号。
     *
     * @return 如果没有找到指定的文件，则返回 -1。
     */
    public final int indexOf(String name) {
        for (int i = 0; i < files.length; i++) {
            if (files[i].name.toLowerCase().equals(name.toLowerCase())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 获取文件数量
     */
    public final short size() {
        // The length came from a short count, so the cast keeps its value.
        return (short) files.length;
    }
}
