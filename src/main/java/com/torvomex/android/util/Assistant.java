package com.torvomex.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.zip.CRC32;

/**
 * Provides some helpful functions.
 */

public final class Assistant
{
    private static final Random random;
    
    static
    {
        random = new Random();
    }
    
    private Assistant() {}

    private static int blendChannel(int source, int target, int alpha)
    {
        // Weighted mix of one 0..255 channel, with each term truncated separately. For example,
        // source 200, target 100 and alpha 128 give 100 + 49 = 149.
        return (source * alpha / 255 + target * (255 - alpha) / 255);
    }

    private static boolean isPng(byte[] bitmap, int bitmapOffset)
    {
        // Checks the 8-byte PNG signature at the given offset.
        return (bitmap.length > 57 &&
                (bitmap[bitmapOffset] & 0xFF) == 0x89 &&
                bitmap[bitmapOffset + 1] == 0x50 &&
                bitmap[bitmapOffset + 2] == 0x4E &&
                bitmap[bitmapOffset + 3] == 0x47 &&
                bitmap[bitmapOffset + 4] == 0x0D &&
                bitmap[bitmapOffset + 5] == 0x0A &&
                bitmap[bitmapOffset + 6] == 0x1A &&
                bitmap[bitmapOffset + 7] == 0x0A);
    }

    /**
     * Blend two colours with the source colour and the intensity specified by the alpha
     * (0 is completely transparent and 255 is completely opaque).
     *
     * @param source 0xAARRGGBB or 0xRRGGBB if not necessary to take transparency into account.
     * @param target 0xRRGGBB.
     * @param alpha  The alpha value to blend with totally transparent for 0 and totally opaque for 255.
     *               Any value will not exceed this range.
     * @return 0xRRGGBB.
     */
    public static int alphaBlending(int source, int target, int alpha)
    {
        // Alpha is clamped first, so an out-of-range value acts as 0 or 255 instead of producing
        // channels wider than 8 bits.
        alpha = Math.max(0, Math.min(0xFF, alpha));
        if (alpha == 0)
        {
            return (target & 0x00FFFFFF);
        }
        if (alpha == 0xFF)
        {
            return (source & 0x00FFFFFF);
        }
        // The source alpha byte is dropped; only the alpha argument weighs the blend.
        source &= 0x00FFFFFF;
        target &= 0x00FFFFFF;
        return ((blendChannel((source >> 16 & 0xFF), (target >> 16 & 0xFF), alpha) << 16) |
                (blendChannel((source >> 8 & 0xFF), (target >> 8 & 0xFF), alpha) << 8) |
                (blendChannel((source & 0xFF), (target & 0xFF), alpha)));
    }

    private static int readBigEndianInt(byte[] buffer, int offset)
    {
        // Each byte is masked before shifting, so bytes above 0x7F do not sign-extend into the
        // higher bits.
        return ((buffer[offset] & 0xFF) << 24 |
                (buffer[offset + 1] & 0xFF) << 16 |
                (buffer[offset + 2] & 0xFF) << 8 |
                (buffer[offset + 3] & 0xFF));
    }

    public static DataInputStream bytesToDataInputStream(byte[] data)
    {
        return bytesToDataInputStream(data, 0, data.length);
    }

    public static DataInputStream bytesToDataInputStream(byte[] data, int offset, int length)
    {
        return new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }

    public static Bitmap createColourfulBitmap(InputStream pngStream, PaletteFilter paletteFilter)
            throws IOException, IllegalArgumentException
    {
        byte[] pngData = inputStreamToBytes(pngStream);
        return createColourfulBitmap(pngData, 0, pngData.length, paletteFilter);
    }

    /**
     * @param pngStream     PNG image data to decode as a bitmap.
     * @param paletteStream PNG palette data to replace the palette data of a PNG image.
     * @return A converted Bitmap.
     * @throws IOException              if an I/O error occurs.
     * @throws IllegalArgumentException if the required image data are not available from the streams.
     * @see #createGrayBitmap(byte[])
     */
    public static Bitmap createColourfulBitmap(InputStream pngStream, InputStream paletteStream)
            throws IOException, IllegalArgumentException
    {
        // pngData is changed in place before decoding. The palette stream is always closed, even
        // on failure.
        byte[] pngData = inputStreamToBytes(pngStream);
        DataInputStream dataInputStream = new DataInputStream(paletteStream);
        try
        {
            if (!isPng(pngData, 0))
            {
                throw new IllegalArgumentException("PNG图像数据不正确");
            }
            // Byte 25 is the IHDR colour type: 8 signature bytes, the chunk length and type, then
            // width, height and bit depth come first. Type 3 means indexed colour, the only kind
            // that has a PLTE chunk to rewrite.
            if (pngData[24 + 1] != 3)
            {
                throw new IllegalArgumentException("PNG图像数据不是索引色");
            }
            // The palette stream must begin with these five fixed bytes, followed by a short byte
            // count and then the RGB triples.
            if ((dataInputStream.readByte() & 0xFF) != 0x84 ||
                dataInputStream.readByte() != 0x50 ||
                dataInputStream.readByte() != 0x4C ||
                dataInputStream.readByte() != 0x54 ||
                (dataInputStream.readByte() & 0xFF) != 0x07)
            {
                throw new IllegalArgumentException("调色板数据无效");
            }

            byte[] paletteData = new byte[dataInputStream.readShort()];
            // At most 256 entries of 3 bytes each (0x300 = 768), and always a whole number of
            // triples.
            if (paletteData.length > 0x0300 ||
                paletteData.length % 3 != 0)
            {
                throw new IllegalArgumentException("调色板数据无效");
            }
            dataInputStream.readFully(paletteData);

            // Replacing the palette data of PNG data.
            CRC32 crc32 = new CRC32();
            // Chunks start after the 8-byte signature. Each chunk is a length, a type, the data
            // and a 4-byte CRC.
            int offset = 8;
            for (int chunkLength;;)
            {
                chunkLength = readBigEndianInt(pngData, offset);
                int chunkType = readBigEndianInt(pngData, offset + 4);
                switch (chunkType)
                {
                    case 0x504C5445: // PLTE
                        // The replacement is copied in place, so it must be exactly as long as the
                        // existing PLTE chunk. A different size would shift every later chunk.
                        if (chunkLength != paletteData.length)
                        {
                            throw new IllegalArgumentException("调色板数据与PNG图像数据不匹配");
                        }
                        System.arraycopy(paletteData, 0, pngData, offset + 8, paletteData.length);

                        // Updating CRC32.
                        crc32.reset();
                        // The PNG chunk CRC covers the 4-byte type plus the data, not the length,
                        // and is stored big-endian right after the data. Decoders may reject the
                        // changed chunk if the CRC is not rewritten.
                        crc32.update(pngData, offset + 4, chunkLength + 4);
                        long crcValue32 = crc32.getValue();
                        pngData[offset + 8 + chunkLength] = (byte)(crcValue32 >> 24);
                        pngData[offset + 8 + chunkLength + 1] = (byte)(crcValue32 >> 16);
                        pngData[offset + 8 + chunkLength + 2] = (byte)(crcValue32 >> 8);
                        pngData[offset + 8 + chunkLength + 3] = (byte)(crcValue32);
                        break;

                    default:
                }
                offset += (8 + chunkLength + 4);
                // The scan ends after PLTE, at IEND, or when the next chunk would start past the
                // data.
                if (offset >= pngData.length ||
                    chunkType == 0x504C5445 ||
                    chunkType == 0x49454E44)
                {
                    break;
                }
            }
        }
        finally
        {
            try
            {
                dataInputStream.close();
            }
            catch (IOException e) {}
        }
        return BitmapFactory.decodeByteArray(pngData, 0, pngData.length);
    }

    /**
     * @param pngData        PNG data to decode as a bitmap.
     * @param pngDataOffset  PNG data offset.
     * @param pngDataLength  PNG data length.
     * @param paletteFilter  The filter of a colour palette.
     * @return A converted Bitmap.
     * @throws IllegalArgumentException if the required image data are not available.
     * @see #createGrayBitmap(byte[])
     */
    public static Bitmap createColourfulBitmap(byte[] pngData, int pngDataOffset, int pngDataLength, PaletteFilter paletteFilter)
            throws IllegalArgumentException
    {
        if (!isPng(pngData, pngDataOffset))
        {
            throw new IllegalArgumentException("PNG图像数据不正确");
        }
        if (pngData[pngDataOffset + 24 + 1] != 3)
        {
            throw new IllegalArgumentException("PNG图像数据不是索引色");
        }
        CRC32 crc32 = new CRC32();
        // Chunk offsets are absolute positions in pngData, so pngDataOffset is part of every
        // position. The caller's array is rewritten in place.
        for (int offset = pngDataOffset + 8, chunkLength;;)
        {
            chunkLength = readBigEndianInt(pngData, offset);
            int chunkType = readBigEndianInt(pngData, offset + 4);
            switch (chunkType)
            {
                case 0x504C5445: // PLTE
                    if (chunkLength > 0x0300 ||
                        chunkLength % 3 != 0)
                    {
                        throw new IllegalArgumentException("调色板数据无效");
                    }

                    int[] colorPalette = new int[chunkLength / 3];
                    int colorIndex = offset + 8;
                    for (int i = 0; i < colorPalette.length; i++, colorIndex += 3)
                    {
                        // Masking after the shift drops the sign bits that a byte above 0x7F would
                        // carry.
                        colorPalette[i] = ((pngData[colorIndex] << 16) & 0x00FF0000 |
                                           (pngData[colorIndex + 1] << 8) & 0x0000FF00 |
                                           pngData[colorIndex + 2] & 0x000000FF);
                    }
                    // The filter may change entries of the array. The changed values are written
                    // back into the chunk.
                    paletteFilter.update(colorPalette);
                    colorIndex = offset + 8;
                    for (int i = 0; i < colorPalette.length; i++, colorIndex += 3)
                    {
                        pngData[colorIndex] = (byte)(colorPalette[i] >> 16);
                        pngData[colorIndex + 1] = (byte)(colorPalette[i] >> 8);
                        pngData[colorIndex + 2] = (byte)(colorPalette[i]);
                    }

                    // Updating CRC32.
                    crc32.reset();
                    crc32.update(pngData, offset + 4, chunkLength + 4);
                    long crcValue32 = crc32.getValue();
                    pngData[offset + 8 + chunkLength] = (byte)(crcValue32 >> 24);
                    pngData[offset + 8 + chunkLength + 1] = (byte)(crcValue32 >> 16);
                    pngData[offset + 8 + chunkLength + 2] = (byte)(crcValue32 >> 8);
                    pngData[offset + 8 + chunkLength + 3] = (byte)(crcValue32);
                    break;

                default:
                    // Only chunks other than PLTE advance the offset. After PLTE the loop always
                    // stops, so the offset is not needed again.
                    offset += (8 + chunkLength + 4);
                    break;
            }
            if (offset >= pngData.length ||
                offset >= pngDataOffset + pngDataLength ||
                chunkType == 0x504C5445 ||
                chunkType == 0x49454E44)
            {
                break;
            }
        }
        return BitmapFactory.decodeByteArray(pngData, pngDataOffset, pngDataLength);
    }

    /**
     * @param pngData        PNG data to decode as a bitmap.
     * @param paletteFilter  The filter of a colour palette.
     * @return A converted Bitmap.
     * @throws IllegalArgumentException if the required image data are not available.
     * @see #createGrayBitmap(byte[])
     */
    public static Bitmap createColourfulBitmap(byte[] pngData, PaletteFilter paletteFilter)
            throws IllegalArgumentException
    {
        return createColourfulBitmap(pngData, 0, pngData.length, paletteFilter);
    }

    /**
     * @param pngStream PNG image data to decode as a bitmap.
     * @return A converted Bitmap.
     * @throws IOException              if an I/O error occurs.
     * @throws IllegalArgumentException if the required image data are not available from the streams.
     * @see #createGrayBitmap(byte[])
     */
    public static Bitmap createGrayBitmap(InputStream pngStream)
            throws IOException, IllegalArgumentException
    {
        return createGrayBitmap(inputStreamToBytes(pngStream));
    }

    /**
     * Create a gray bitmap.
     *
     * @param pngData The PNG data to decode as a bitmap.
     * @return A converted bitmap.
     * @throws IllegalArgumentException if the required image data are not available.
     */
    public static Bitmap createGrayBitmap(byte[] pngData)
            throws IllegalArgumentException
    {
        return createGrayBitmap(pngData, 0, pngData.length);
    }

    /**
     * Create a gray bitmap.
     *
     * @param pngData       The PNG data to decode as a bitmap.
     * @param pngDataOffset PNG data offset.
     * @param pngDataLength PNG data length.
     * @return A converted bitmap.
     * @throws IllegalArgumentException if the required image data are not available.
     */
    public static Bitmap createGrayBitmap(byte[] pngData, int pngDataOffset, int pngDataLength)
            throws IllegalArgumentException
    {
        if (!isPng(pngData, pngDataOffset))
        {
            throw new IllegalArgumentException("PNG图像数据不正确");
        }
        if (pngData[pngDataOffset + 24 + 1] != 3)
        {
            throw new IllegalArgumentException("PNG图像数据不是索引色");
        }
        CRC32 crc32 = new CRC32();
        for (int offset = pngDataOffset + 8, chunkLength;;)
        {
            chunkLength = readBigEndianInt(pngData, offset);
            int chunkType = readBigEndianInt(pngData, offset + 4);
            switch (chunkType)
            {
                case 0x504C5445: // PLTE
                    if (chunkLength > 0x0300 ||
                        chunkLength % 3 != 0)
                    {
                        throw new IllegalArgumentException("调色板数据无效");
                    }
                    for (int i = 0, colorIndex = offset + 8; i < chunkLength; i += 3, colorIndex += 3)
                    {
                        // The luma weights 38/75/15 sum to 128, so the shift by 7 divides by the
                        // weight total. White stays 255, and pure red (255,0,0) becomes 9690 >> 7
                        // = 75.
                        pngData[colorIndex] = (byte)(((pngData[colorIndex] & 0xFF) * 38 + (pngData[colorIndex + 1] & 0xFF) * 75 +
                                                      (pngData[colorIndex + 2] & 0xFF) * 15) >> 7);
                        // All three channels take the gray level, and the palette indices stay
                        // unchanged.
                        pngData[colorIndex + 1] = pngData[colorIndex];
                        pngData[colorIndex + 2] = pngData[colorIndex];
                    }

                    // Updating CRC32.
                    crc32.reset();
                    crc32.update(pngData, offset + 4, chunkLength + 4);
                    long crcValue32 = crc32.getValue();
                    pngData[offset + 8 + chunkLength] = (byte)(crcValue32 >> 24);
                    pngData[offset + 8 + chunkLength + 1] = (byte)(crcValue32 >> 16);
                    pngData[offset + 8 + chunkLength + 2] = (byte)(crcValue32 >> 8);
                    pngData[offset + 8 + chunkLength + 3] = (byte)(crcValue32);
                    break;

                default:
                    offset += (8 + chunkLength + 4);
                    break;
            }
            if (offset >= pngData.length ||
                offset >= pngDataOffset + pngDataLength ||
                chunkType == 0x504C5445 ||
                chunkType == 0x49454E44)
            {
                break;
            }
        }
        return BitmapFactory.decodeByteArray(pngData, pngDataOffset, pngDataLength);
    }

    /**
     * Obtain the level of decimal number for the specified number.
     *
     * @param number The number to obtain the level of decimal number.
     * @return An integer that indicates the level of decimal for the specified number.
     *         Simultaneously indicates total figures of the number. For example:
     *         If the return value is 1, it means that the specified number is 1 ~ 9.
     *         In most cases, it needs the value plus 1 if you need to get the index of
     *         the last place of the number.
     */
    public static int getDigit(long number)
    {
        int digit = 1;
        long system = 10;
        // The loop stops at 19, the digit count of Long.MAX_VALUE, before the overflowed power of
        // ten is compared. Zero and negative numbers return 1; 999 gives 3 and 1000 gives 4.
        for (; digit < 19; digit++)
        {
            if (number < system)
            {
                break;
            }
            system *= 10;
        }
        return digit;
    }

    /**
     * Returns a random boolean value.
     *
     * @param rate       The rate of true.
     * @param denominator The denominator of the rate. The argument rate is the numerator.
     * @return A random boolean value. It is false if rate and denominator have different signs.
     */
    public static boolean getRandom(int rate, int denominator)
    {
        return getRandom(rate, denominator, random);
    }

    /**
     * Returns a random boolean value with a random generator.
     *
     * @param rate       The rate of true.
     * @param denominator The denominator of the rate. The argument rate is the numerator.
     * @param random      The random generator.
     * @return A random boolean value. It is false if rate and denominator have different signs.
     */
    public static boolean getRandom(int rate, int denominator, Random random)
    {
        // The product test rejects a rate and denominator of different signs. A zero denominator
        // makes the remainder throw ArithmeticException. Rate 1 with denominator 4 is true for one
        // remainder out of four.
        return (rate * denominator >= 0 && Math.abs(random.nextInt() % denominator) < Math.abs(rate));
    }

    /**
     * It is equivalent to getRandomInt(int, int, Random) with the shared Random object
     * of this class.
     *
     * @param number1 Number 1.
     * @param number2 Number 2.
     * @return A random integer between Number 1 and Number 2.
     * @throws IllegalArgumentException if Number 2 is less than Number 1.
     */
    public static int getRandomInt(int number1, int number2)
            throws IllegalArgumentException
    {
        return getRandomInt(number1, number2, random);
    }

    /**
     * Returns a random integer between Number 1 and Number 2.
     *
     * @param number1 Number 1.
     * @param number2 Number 2.
     * @return A random integer between Number 1 and Number 2.
     * @throws IllegalArgumentException if Number 2 is less than Number 1.
     */
    public static int getRandomInt(int number1, int number2, Random random)
            throws IllegalArgumentException
    {
        if (number2 < number1)
        {
            throw new IllegalArgumentException();
        }
        // Subtracting a remainder in 0..(number2 - number1) from number2 keeps the result in
        // [number1, number2]. For 3 and 5 it yields 5, 4 or 3.
        return (number2 - Math.abs(random.nextInt() % (number2 - number1 + 1)));
    }

    public static int getTriangleArea(int x1, int y1, int x2, int y2, int x3, int y3)
    {
        // The shoelace sum gives twice the signed area; abs and the shift by 1 halve it,
        // truncating. For (0,0), (4,0), (0,3) the result is 12 >> 1 = 6.
        return (doubledTriangleArea(x1, y1, x2, y2, x3, y3) >> 1);
    }

    private static int doubledTriangleArea(int x1, int y1, int x2, int y2, int x3, int y3)
    {
        return Math.abs(x1 * y2 + x2 * y3 + x3 * y1 - x2 * y1 - x3 * y2 - x1 * y3);
    }

    public static long hexStringToLong(String string) throws IllegalArgumentException
    {
        int length = string.length();
        // Accepts "0x" or "0X" plus 1 to 16 hex digits. Sixteen digits fill all 64 bits, so a
        // leading digit of 8 or more yields a negative value.
        if (length < 3 ||
            length > 18 ||
            (!string.startsWith("0x") &&
             !string.startsWith("0X")))
        {
            throw new IllegalArgumentException();
        }
        long value = 0;
        for (int i = length - 1, offset = 0; i > 1; i--, offset++)
        {
            // Digits are read from the rightmost one, each shifted 4 bits further. "0x1F" gives 15
            // + (1 << 4) = 31.
            int digit = Character.digit(string.charAt(i), 0x10);
            if (digit < 0)
            {
                throw new IllegalArgumentException();
            }
            value += (long)digit << (offset << 2);
        }
        return value;
    }

    /**
     * The stream is read to its end and always closed, even if reading fails, so the caller must
     * not use it afterwards.
     */
    public static byte[] inputStreamToBytes(InputStream inputStream)
            throws IOException
    {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try
        {
            int length;
            do
            {
                length = inputStream.read(buffer);
                if (length == -1)
                {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, length);
            }
            while (true);
        }
        finally
        {
            if (inputStream != null)
            {
                inputStream.close();
            }
            byteArrayOutputStream.close();
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static boolean insideCircle(int x, int y, int circleX, int circleY, int circleRadius)
    {
        // Points on the circle itself count as inside.
        return ((x - circleX) * (x - circleX) + (y - circleY) * (y - circleY) <= circleRadius * circleRadius);
    }

    public static boolean insideRect(int x, int y, int rectX, int rectY, int rectWidth, int rectHeight)
    {
        // Both edges are inclusive, so the rectangle covers rectWidth + 1 columns.
        return ((x >= rectX && x <= rectX + rectWidth) &&
                (y >= rectY && y <= rectY + rectHeight));
    }

    public static boolean insideTriangle(int x, int y, int triangleX1, int triangleY1, int triangleX2, int triangleY2, int triangleX3, int triangleY3)
    {
        int area = (doubledTriangleArea(x, y, triangleX1, triangleY1, triangleX2, triangleY2) +
                    doubledTriangleArea(x, y, triangleX1, triangleY1, triangleX3, triangleY3) +
                    doubledTriangleArea(x, y, triangleX2, triangleY2, triangleX3, triangleY3));
        // A point is inside, or on an edge, when the three triangles it forms with the corners add
        // up to the whole area. A zero sum is rejected.
        return (area > 0 && (area == doubledTriangleArea(triangleX1, triangleY1, triangleX2, triangleY2, triangleX3, triangleY3)));
    }

    public static boolean overlap(int coordinateX1, int width1, int coordinateX2, int width2)
    {
        // One-dimensional overlap of [x, x + width] ranges. Ranges that only touch at an end count
        // as overlapping.
        return coordinateX1 <= coordinateX2 ? coordinateX2 <= coordinateX1 + width1 : coordinateX1 <= coordinateX2 + width2;
    }

    /**
     * Set the alpha that indicates the level of transparency for a colour.
     *
     * @param color0xRGB 0xAARRGGBB. It is returned unchanged if its alpha is 0.
     * @param alpha      Level of transparency to set.
     * @return 0xAARRGGBB
     */
    public static int setAlpha(int color0xRGB, int alpha)
    {
        // A colour whose alpha is 0 is returned as is, so it stays fully transparent.
        if ((color0xRGB & 0xFF000000) != 0)
        {
            return (color0xRGB & 0x00FFFFFF | (Math.max(0, Math.min(0xFF, alpha)) << 24));
        }
        return color0xRGB;
    }

    /**
     * Create Strings for displaying.
     *
     * @param textToSplit Text to split.
     * @param wrapWidth   Maximum width of a line.
     * @param paint       A Paint for measuring text.
     * @return An ArrayList of the String lines.
     */
    public static ArrayList splitString(String textToSplit, int wrapWidth, Paint paint)
    {
        // Holds String lines; empty text gives an empty list.
        ArrayList stringLines = new ArrayList();
        int currentSubStringEndIndex;
        for (int i = 0, length = textToSplit.length();
             i < length;
             i = currentSubStringEndIndex)
        {
            // Counts the characters of the line being built, relative to i, until the block below
            // turns it into an absolute end index.
            currentSubStringEndIndex = 0;
            int newLine = 0;
            while (true)
            {
                // A newline at the start of the remaining text gives an empty line.
                if (textToSplit.charAt(i + currentSubStringEndIndex) == '\n')
                {
                    newLine = 1;
                    break;
                }
                if (++currentSubStringEndIndex + i >= length)
                {
                    break;
                }
                if (textToSplit.charAt(i + currentSubStringEndIndex) == '\n')
                {
                    newLine = 1;
                    break;
                }
                // The measured range includes one more character than the current line.
                if (paint.measureText(textToSplit, i, i + currentSubStringEndIndex + 1) >= wrapWidth)
                {
                    // Stops when adding the next character would reach wrapWidth. The first
                    // character is always kept, so a character wider than wrapWidth still gets its
                    // own line and the loop always advances.
                    break;
                }
            }
            if (length - i > currentSubStringEndIndex /*Not at the end of the string.*/)
            {
                currentSubStringEndIndex += i;
            }
            else  /*At the end of the string.*/
            {
                currentSubStringEndIndex = length;
            }
            String subString = textToSplit.substring(i, currentSubStringEndIndex);
            if (newLine == 1)
            {
                // Skip the line break character.
                currentSubStringEndIndex++;
            }
            stringLines.add(subString);
        }
        return stringLines;
    }

    /**
     * Turn a colour gray.
     *
     * @param color0xARGB The colour with alpha.
     * @param rate      Conversion ratio. 0 is still in colour and 100 is fully grayscale.
     *                  Any value will not exceed this range.
     * @return The grayed colour.
     */
    public static int turnGray(int color0xARGB, int rate)
    {
        rate = Math.max(0, Math.min(100, rate));
        if (rate != 0)
        {
            // Uses the same 38/75/15 weights as createGrayBitmap; the alpha byte is carried over
            // unchanged.
            int grayLevel = ((color0xARGB >> 16 & 0xFF) * 38 + (color0xARGB >> 8 & 0xFF) * 75 +
                             (color0xARGB & 0xFF) * 15) >> 7 & 0xFF;
            int red = color0xARGB >> 16 & 0xFF;
            int green = color0xARGB >> 8 & 0xFF;
            int blue = color0xARGB & 0xFF;
            // Each channel moves rate percent of the way toward the gray level. At rate 50, red
            // 200 with gray 100 becomes 150.
            color0xARGB = (((color0xARGB >> 24 & 0xFF) << 24) |
                           ((red + (grayLevel - red) * rate / 100) << 16) |
                           ((green + (grayLevel - green) * rate / 100) << 8) |
                           (blue + (rate * (grayLevel - blue) / 100)));
        }
        return color0xARGB;
    }
}
