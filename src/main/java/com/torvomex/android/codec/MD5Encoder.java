/*
 * Computes the MD5 digest of a byte range and returns it as lowercase hex. Each public call builds
 * a fresh instance, so no state carries from one call to the next. hexDigest passes the range to
 * update, which fills a 64-byte buffer and runs processBlock on each full block. finish then pads,
 * appends the bit length and writes the four state words out little-endian. encode16 keeps only
 * the middle 16 hex characters of that digest.
 */
package com.torvomex.android.codec;

public final class MD5Encoder
{
  /**
   * Message length in bits, low word first, with the carry going into the high word.
   */
  private final int[] count;
  private final int[] state;
  /**
   * Holds the bytes that do not yet fill a complete 64-byte block.
   */
  private final byte[] buffer;

  private MD5Encoder()
  {
    count = new int[2];
    state = new int[4];
    buffer = new byte[64];

    count[0] = 0;
    count[1] = 0;
    state[0] = 0x67452301;
    state[1] = 0xEFCDAB89;
    state[2] = 0x98BADCFE;
    state[3] = 0x10325476;
  }

  /**
   * Round-one step: the bits of b pick between c and d, then x and t are added, the sum is rotated
   * left by s, and b is added.
   */
  private static int stepF(int a, int b, int c, int d, int x, int s, int t)
  {
    int i = (b & c | ~b & d) + x + t + a;
    return (i << s | i >>> 32 - s) + b;
  }

  private void processBlock(byte[] block)
  {
    int a = state[0];
    int b = state[1];
    int c = state[2];
    int d = state[3];

    int[] x = new int[16];
    int i = 0;
    // Packs the 64 block bytes into 16 little-endian words.
    for (int j = 0; i < 64; j++)
    {
      x[j] = (block[i] & 0xFF | (block[(i + 1)] & 0xFF) << 8 | (block[(i + 2)] & 0xFF) << 16 | (block[(i + 3)] & 0xFF) << 24);

      i += 4;
    }

    // Four rounds of 16 steps follow; each step passes a, b, c and d along in a different role,
    // with fixed word orders, shifts and constants.
    a = stepF(a, b, c, d, x[0], 7, -680876936);
    d = stepF(d, a, b, c, x[1], 12, -389564586);
    c = stepF(c, d, a, b, x[2], 17, 606105819);
    b = stepF(b, c, d, a, x[3], 22, -1044525330);
    a = stepF(a, b, c, d, x[4], 7, -176418897);
    d = stepF(d, a, b, c, x[5], 12, 1200080426);
    c = stepF(c, d, a, b, x[6], 17, -1473231341);
    b = stepF(b, c, d, a, x[7], 22, -45705983);
    a = stepF(a, b, c, d, x[8], 7, 1770035416);
    d = stepF(d, a, b, c, x[9], 12, -1958414417);
    c = stepF(c, d, a, b, x[10], 17, -42063);
    b = stepF(b, c, d, a, x[11], 22, -1990404162);
    a = stepF(a, b, c, d, x[12], 7, 1804603682);
    d = stepF(d, a, b, c, x[13], 12, -40341101);
    c = stepF(c, d, a, b, x[14], 17, -1502002290);
    b = stepF(b, c, d, a, x[15], 22, 1236535329);

    a = stepG(a, b, c, d, x[1], 5, -165796510);
    d = stepG(d, a, b, c, x[6], 9, -1069501632);
    c = stepG(c, d, a, b, x[11], 14, 643717713);
    b = stepG(b, c, d, a, x[0], 20, -373897302);
    a = stepG(a, b, c, d, x[5], 5, -701558691);
    d = stepG(d, a, b, c, x[10], 9, 38016083);
    c = stepG(c, d, a, b, x[15], 14, -660478335);
    b = stepG(b, c, d, a, x[4], 20, -405537848);
    a = stepG(a, b, c, d, x[9], 5, 568446438);
    d = stepG(d, a, b, c, x[14], 9, -1019803690);
    c = stepG(c, d, a, b, x[3], 14, -187363961);
    b = stepG(b, c, d, a, x[8], 20, 1163531501);
    a = stepG(a, b, c, d, x[13], 5, -1444681467);
    d = stepG(d, a, b, c, x[2], 9, -51403784);
    c = stepG(c, d, a, b, x[7], 14, 1735328473);
    b = stepG(b, c, d, a, x[12], 20, -1926607734);

    a = stepH(a, b, c, d, x[5], 4, -378558);
    d = stepH(d, a, b, c, x[8], 11, -2022574463);
    c = stepH(c, d, a, b, x[11], 16, 1839030562);
    b = stepH(b, c, d, a, x[14], 23, -35309556);
    a = stepH(a, b, c, d, x[1], 4, -1530992060);
    d = stepH(d, a, b, c, x[4], 11, 1272893353);
    c = stepH(c, d, a, b, x[7], 16, -155497632);
    b = stepH(b, c, d, a, x[10], 23, -1094730640);
    a = stepH(a, b, c, d, x[13], 4, 681279174);
    d = stepH(d, a, b, c, x[0], 11, -358537222);
    c = stepH(c, d, a, b, x[3], 16, -722521979);
    b = stepH(b, c, d, a, x[6], 23, 76029189);
    a = stepH(a, b, c, d, x[9], 4, -640364487);
    d = stepH(d, a, b, c, x[12], 11, -421815835);
    c = stepH(c, d, a, b, x[15], 16, 530742520);
    b = stepH(b, c, d, a, x[2], 23, -995338651);

    a = stepI(a, b, c, d, x[0], 6, -198630844);
    d = stepI(d, a, b, c, x[7], 10, 1126891415);
    c = stepI(c, d, a, b, x[14], 15, -1416354905);
    b = stepI(b, c, d, a, x[5], 21, -57434055);
    a = stepI(a, b, c, d, x[12], 6, 1700485571);
    d = stepI(d, a, b, c, x[3], 10, -1894986606);
    c = stepI(c, d, a, b, x[10], 15, -1051523);
    b = stepI(b, c, d, a, x[1], 21, -2054922799);
    a = stepI(a, b, c, d, x[8], 6, 1873313359);
    d = stepI(d, a, b, c, x[15], 10, -30611744);
    c = stepI(c, d, a, b, x[6], 15, -1560198380);
    b = stepI(b, c, d, a, x[13], 21, 1309151649);
    a = stepI(a, b, c, d, x[4], 6, -145523070);
    d = stepI(d, a, b, c, x[11], 10, -1120210379);
    c = stepI(c, d, a, b, x[2], 15, 718787259);
    b = stepI(b, c, d, a, x[9], 21, -343485551);

    // Adds the round results to the chaining state, so each block builds on the ones before it.
    state[0] += a;
    state[1] += b;
    state[2] += c;
    state[3] += d;
  }

  private void update(byte[] input, int offset, int length)
  {
    byte[] block = new byte[64];

    // Index is the number of bytes already buffered, found as the bit count divided by 8, mod 64.
    // If the low word wraps, the sum ends up smaller than the amount just added, so 1 is carried
    // into the high word.
    int index = count[0] >> 3 & 0x3F;
    if ((count[0] += length << 3) < length << 3)
      count[1] += 1;
    count[1] += (length >>> 29);

    int partLen = 64 - index;

    int i = 0;
    // With index 60 and length 10, partLen is 4, so 4 bytes complete the block, no further full
    // block fits, and the remaining 6 bytes start a new buffer.
    if (length >= partLen)
    {
      System.arraycopy(input, offset, buffer, index, partLen);

      processBlock(buffer);
      for (i = partLen; i + 63 < length; i += 64)
      {
        System.arraycopy(input, i + offset, block, 0, 64);

        processBlock(block);
      }

      index = 0;
    }

    // When length is below partLen, i stays 0 and the whole input is appended at index.
    System.arraycopy(input, i + offset, buffer, index, length - i);
  }

  private static void encodeWords(int[] words, byte[] bytes)
  {
    int i = 0;
    for (int j = 0; i < bytes.length; j++)
    {
      bytes[i] = (byte)(words[j] & 0xFF);
      bytes[(i + 1)] = (byte)(words[j] >> 8 & 0xFF);
      bytes[(i + 2)] = (byte)(words[j] >> 16 & 0xFF);
      bytes[(i + 3)] = (byte)(words[j] >> 24 & 0xFF);

      i += 4;
    }
  }

  private byte[] finish()
  {
    byte[] bytes = new byte[16];
    byte[] encoded = new byte[8];
    // The length is captured before padding because the padding updates below also change count.
    encodeWords(count, encoded);

    int index = count[0] >> 3 & 0x3F;

    // Padding brings the buffer to 56 bytes mod 64 so the 8-byte length completes a block; index
    // 60 gives 60, index 56 gives 64, and at least one byte is always added.
    int padLen = index < 56 ? 56 - index : 120 - index;
    update(PADDING, 0, padLen);

    update(encoded, 0, 8);

    encodeWords(state, bytes);
    return bytes;
  }

  /**
   * Round-two step: the bits of d pick between b and c.
   */
  private static int stepG(int a, int b, int c, int d, int x, int s, int t)
  {
    int n = (b & d | c & ~d) + x + t + a;
    return (n << s | n >>> 32 - s) + b;
  }

  private String hexDigest(byte[] input, int offset, int length)
  {
    // The length is clipped so reading never runs past the end of input.
    length = Math.min(length, input.length - offset);
    update(input, offset, length);
    byte[] bytes = finish();

    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < 16; i++)
    {
      int b = bytes[i] & 0xFF;
      // A leading zero keeps two hex digits per byte, so the result is always 32 characters.
      if (b < 16)
        buffer.append('0');
      buffer.append(Integer.toHexString(b));
    }
    return buffer.toString();
  }

  /**
   * Round-three step: uses the parity of b, c and d.
   */
  private static int stepH(int a, int b, int c, int d, int x, int s, int t)
  {
    int n = (b ^ c ^ d) + x + t + a;
    return (n << s | n >>> 32 - s) + b;
  }

  private static int stepI(int a, int b, int c, int d, int x, int s, int t)
  {
    int n = ((b | ~d) ^ c) + x + t + a;
    return (n << s | n >>> 32 - s) + b;
  }

  /**
   * A 0x80 marker byte followed by zeros; the static block sets the first byte.
   */
  private static final byte[] PADDING = new byte[64];

  public static String encode16(byte[] bytes)
  {
    return encode16(bytes, 0, bytes.length);
  }

  public static String encode16(byte[] bytes, int offset, int length)
  {
    // Characters 8 through 23 cover digest bytes 4 through 11.
    return encode32(bytes, offset, length).substring(8, 24);
  }

  public static String encode32(byte[] bytes)
  {
    return encode32(bytes, 0, bytes.length);
  }

  public static String encode32(byte[] bytes, int offset, int length)
  {
    return new MD5Encoder().hexDigest(bytes, offset, length);
  }

  static
  {
    PADDING[0] = -128;
  }
}
