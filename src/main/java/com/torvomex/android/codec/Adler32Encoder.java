/*
 * Computes an Adler-32 checksum over a byte range as the running sum shifted into the high 16
 * bits, ORed with the byte sum; empty input returns 1.
 */
package com.torvomex.android.codec;

public final class Adler32Encoder
{
  public static int encode(byte[] bytes)
  {
    return encode(bytes, 0, bytes.length);
  }

  public static int encode(byte[] bytes, int offset, int length)
  {
    int adler = 1;
    int sum = 0;

    int end = Math.min(offset + length, bytes.length);
    // only read the bytes that are actually available
    length = end - offset;
    while (offset < end)
    {
      // Chunks of at most 3800 bytes keep both sums from overflowing before the modulo.
      int remaining = (3800 <= length) ? 3800 : length;
      length -= remaining;
      while (--remaining >= 0)
      {
        adler += bytes[offset++] & 0xFF;
        sum += adler;
      }
      adler %= 65521;
      sum %= 65521;
    }

    return sum << 16 | adler;
  }
}
