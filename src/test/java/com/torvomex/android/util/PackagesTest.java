/*
 * Checks the readers of two package formats against streams built here. A resource package has a
 * version byte and a 16-bit file count, then a writeUTF name, a 32-bit length and the bytes for
 * each file. ResourcePackage reads it through one-shot static calls, a loaded instance, or a
 * ResourceEnumeration that walks the files in order. A string package is gzipped and holds a count
 * and writeUTF strings, read by StringPackage. Both readers must refuse a wrong version, and a
 * resource package cut short must end in EOFException.
 */
package com.torvomex.android.util;

import static org.junit.Assert.*;

import java.io.*;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;

public class PackagesTest {
    /**
     * BIG is far larger than the 16-byte buffers used below, so reaching later files means
     * skipping across it in many short steps. It is filled with (byte) i so it is not all zeros.
     */
    private static final byte[] BIG = new byte[1500], NONE = {}, NINE = {9};

    static {
        for (int i = 0; i < BIG.length; i++) BIG[i] = (byte) i;
    }

    /**
     * files alternates names and data, so the count written is half its length.
     */
    private static byte[] pack(int version, Object... files) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.write(new byte[] {(byte) 0x84, 'B', 'I', 'N', (byte) version});
        d.writeShort(files.length / 2);
        for (int i = 0; i < files.length; i += 2) {
            byte[] data = (byte[]) files[i + 1];
            d.writeUTF((String) files[i]);
            d.writeInt(data.length);
            d.write(data);
        }
        return b.toByteArray();
    }

    private static byte[] abc() throws IOException {
        // Version 9 is accepted by the readers; 8 is refused below.
        return pack(9, "A.txt", BIG, "b", NONE, "C", NINE);
    }

    private static InputStream in(byte[] b) {
        return new ByteArrayInputStream(b);
    }

    @Test
    public void staticReadersFindFilesByNameAndIndex() throws IOException {
        // Each static call gets its own fresh stream, since reading moves a stream forward.
        ResourceFile[] all = ResourcePackage.getAll(in(abc()));
        assertEquals(3, all.length);
        assertEquals("C", all[2].name);
        assertArrayEquals(BIG, all[0].data);
        // Name lookups ignore case: a.TXT finds A.txt and c finds C. An absent name gives null.
        assertArrayEquals(BIG, ResourcePackage.getData(in(abc()), "a.TXT"));
        assertArrayEquals(NINE, ResourcePackage.getData(in(abc()), "c"));
        assertNull(ResourcePackage.getData(in(abc()), "x"));
        ResourceFile c = ResourcePackage.getFileAt(in(abc()), 2);
        assertEquals("C", c.name);
        assertArrayEquals(NINE, c.data);
        // Index 3 is past the last file and -1 is before the first; both give null rather than
        // throwing.
        assertNull(ResourcePackage.getFileAt(in(abc()), 3));
        assertEquals("b", ResourcePackage.getNameAt(in(abc()), 1));
        assertNull(ResourcePackage.getNameAt(in(abc()), -1));
        // indexOf is zero-based and gives -1 when the name is missing. getSizeOf gives the count
        // from the header.
        assertEquals(2, ResourcePackage.indexOf(in(abc()), "c"));
        assertEquals(-1, ResourcePackage.indexOf(in(abc()), "x"));
        assertEquals(3, ResourcePackage.getSizeOf(in(abc())));
    }

    @Test
    public void instanceLooksUpAndCompares() throws IOException {
        // The lookups below need no further stream, so the instance holds every file once built.
        ResourcePackage p = new ResourcePackage(in(abc()));
        assertEquals(3, p.size());
        assertArrayEquals(NINE, p.getData("c"));
        assertNull(p.getData("x"));
        assertEquals("b", p.getFileAt(1).name);
        assertNull(p.getFileAt(-1));
        assertNull(p.getFileAt(3));
        assertEquals(1, p.indexOf("B"));
        assertEquals(-1, p.indexOf("x"));
        // Equality compares contents: the same names and bytes are equal. One changed byte, a name
        // differing only in case, or a missing file makes two packages differ, although lookups
        // ignore case.
        assertEquals(p, new ResourcePackage(in(abc())));
        assertNotEquals(p, new ResourcePackage(in(pack(9, "A.txt", BIG, "b", NONE, "C", new byte[] {8}))));
        assertNotEquals(p, new ResourcePackage(in(pack(9, "A.txt", BIG, "b", NONE, "c", NINE))));
        assertNotEquals(p, new ResourcePackage(in(pack(9, "A.txt", BIG, "b", NONE))));
        assertNotEquals(p, "A.txt");
    }

    @Test
    public void enumerationWalksToTheEnd() throws IOException {
        ResourceEnumeration e = ResourcePackage.getResourceEnumeration(in(abc()));
        // nextResourceFileId gives the index the next call will return, or -1 once all files are
        // used; skipping a file uses it up too.
        assertEquals(3, e.size);
        assertEquals(0, e.nextResourceFileId());
        assertArrayEquals(BIG, e.nextResourceFile().data);
        assertEquals(1, e.nextResourceFileId());
        e.skipNextResourceFile();
        assertEquals(2, e.nextResourceFileId());
        ResourceFile c = e.nextResourceFile();
        assertEquals("C", c.name);
        assertArrayEquals(NINE, c.data);
        assertEquals(-1, e.nextResourceFileId());
        assertNull(e.nextResourceFile());
        // A package with no files yields null on the first call.
        assertNull(ResourcePackage.getResourceEnumeration(in(pack(9))).nextResourceFile());
    }

    @Test
    public void shortSkipsStillReachLaterFiles() throws IOException {
        // A BufferedInputStream skips no further than what its buffer holds.
        assertArrayEquals(NINE, ResourcePackage.getData(new BufferedInputStream(in(abc()), 16), "c"));
        assertEquals("C", ResourcePackage.getFileAt(new BufferedInputStream(in(abc()), 16), 2).name);
        assertEquals("C", ResourcePackage.getNameAt(new BufferedInputStream(in(abc()), 16), 2));
        assertEquals(2, ResourcePackage.indexOf(new BufferedInputStream(in(abc()), 16), "c"));
        ResourceEnumeration e = ResourcePackage.getResourceEnumeration(new BufferedInputStream(in(abc()), 16));
        e.skipNextResourceFile();
        e.skipNextResourceFile();
        assertEquals("C", e.nextResourceFile().name);
    }

    @Test
    public void badOrTruncatedPackageIsRefused() throws IOException {
        byte[] bad = pack(8, "a", new byte[1]);
        // The version is checked when opening, before any file is read.
        assertThrows(IllegalArgumentException.class, () -> ResourcePackage.getAll(in(bad)));
        assertThrows(IllegalArgumentException.class, () -> ResourcePackage.getResourceEnumeration(in(bad)));
        // 100 bytes end inside A.txt's data: 5 header + 2 count + 7 for the UTF name + 4 length =
        // 18, leaving 82 of its 1500 bytes.
        byte[] cut = Arrays.copyOf(abc(), 100);
        assertThrows(EOFException.class, () -> ResourcePackage.getAll(in(cut)));
        // Opening still works because the header and count fit. The first read fails with
        // EOFException, after which the enumeration reports no next file.
        ResourceEnumeration e = ResourcePackage.getResourceEnumeration(in(cut));
        assertThrows(EOFException.class, e::nextResourceFile);
        assertEquals(-1, e.nextResourceFileId());
    }

    private static byte[] strings(int version, String... s) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // try-with-resources closes the GZIP stream, so its trailer is written before the bytes
        // are taken.
        try (DataOutputStream d = new DataOutputStream(new GZIPOutputStream(b))) {
            d.write(new byte[] {(byte) 0x84, 'S', 'T', 'R', (byte) version});
            d.writeShort(s.length);
            for (String x : s) d.writeUTF(x);
        }
        return b.toByteArray();
    }

    @Test
    public void stringPackageReadsGzippedStrings() throws IOException {
        // Chinese text and an empty string check that writeUTF strings come back intact. Version 6
        // is accepted and 5 is refused.
        byte[] p = strings(6, "三个字", "", "end");
        assertArrayEquals(new String[] {"三个字", "", "end"}, StringPackage.getAll(in(p)));
        assertEquals(3, StringPackage.getSizeOf(in(p)));
        assertEquals("end", StringPackage.getStringAt(in(p), 2));
        // Indices 3 and -1 fall outside the three strings and give null.
        assertNull(StringPackage.getStringAt(in(p), 3));
        assertNull(StringPackage.getStringAt(in(p), -1));
        assertThrows(IllegalArgumentException.class, () -> StringPackage.getAll(in(strings(5, "a"))));
    }
}
