/*
 * Checks MD5Encoder and Adler32Encoder against MessageDigest and java.util.zip.Adler32, first over
 * whole arrays of several lengths and then over sub-ranges.
 */
package com.torvomex.android.codec;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Adler32;
import org.junit.Test;

public class EncodersTest {
    private static String md5(byte[] b, int from, int to) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(Arrays.copyOfRange(b, from, to));
        return String.format("%032x", new BigInteger(1, d));
    }

    private static int adler(byte[] b, int from, int to) {
        Adler32 a = new Adler32();
        a.update(b, from, to - from);
        return (int) a.getValue();
    }

    @Test
    public void digestsMatchTheJdk() throws Exception {
        // Lengths 0, 55, 56 and 64 sit around the MD5 block and padding boundaries; the 10000-byte
        // array is filled with -1 bytes.
        for (int n : new int[] {0, 55, 56, 64, 1000, 10000}) {
            byte[] b = new byte[n];
            new Random(n).nextBytes(b);
            if (n > 1000) Arrays.fill(b, (byte) -1);
            String hex = md5(b, 0, n);
            assertEquals(hex, MD5Encoder.encode32(b));
            // encode16 is expected to be the middle 16 hex digits of the 32-digit digest.
            assertEquals(hex.substring(8, 24), MD5Encoder.encode16(b));
            assertEquals(adler(b, 0, n), Adler32Encoder.encode(b));
        }
        byte[] b = new byte[1000];
        new Random(1).nextBytes(b);
        // The range overloads take an offset and a length, so 100 and 300 cover bytes 100 to 399.
        assertEquals(md5(b, 100, 400), MD5Encoder.encode32(b, 100, 300));
        // Offset 900 with length 500 runs past the end, and the expected value covers only bytes
        // 900 to 999, so the length is clipped.
        assertEquals(md5(b, 900, 1000), MD5Encoder.encode32(b, 900, 500));
        assertEquals(adler(b, 100, 400), Adler32Encoder.encode(b, 100, 300));
        assertEquals(adler(b, 900, 1000), Adler32Encoder.encode(b, 900, 500));
    }
}
