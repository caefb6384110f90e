package com.torvomex.android.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * ResourceEnumeration helper. Use this class to enumerate resource files contained in a ResourcePackage input stream.
 *
 * @see ResourcePackage
 */

/*
 * After the verified package header, the stream holds the number of files as a short,
 * followed by each file block:
 * the resource name as modified UTF-8 (2-byte length and characters),
 * the length of the resource data as an int, and the resource data.
 */

public final class ResourceEnumeration
{
    private DataInputStream stream;

    public final short size;
    private short currentIndex;

    ResourceEnumeration(InputStream inputStream) throws IOException, IllegalArgumentException
    {
        stream = (inputStream instanceof DataInputStream) ? (DataInputStream)inputStream :
                                                            new DataInputStream(inputStream);
        // The header must be consumed first, because the file count follows it directly.
        ResourcePackage.verifyResourceHeader(stream);
        size = stream.readShort();
        // With no files the stream is closed at once, so nextResourceFile returns null.
        if (size <= 0)
        {
            destroy();
        }
    }

    /**
     * Destroy this ResourceEnumeration object for stream is closed.
     */
    public final void destroy()
    {
        if (stream != null)
        {
            try
            {
                stream.close();
                stream = null;
            }
            catch (IOException e) {}
        }
    }

    /**
     * Returns a ResourceFile object from ResourcePackage stream.
     *
     * @return A ResourceFile object or null for no more resource files can be enumerated.
     * @throws IOException if an I/O error occurs.
     */
    public final ResourceFile nextResourceFile() throws IOException
    {
        try
        {
            if (stream != null)
            {
                // Read resource block.
                String resourceName = stream.readUTF();
                int resourceLength = stream.readInt();
                if (resourceLength < 0)
                {
                    throw new IOException("Invalid resource length");
                }
                byte[] resourceData = readResourceData(resourceLength);

                // currentIndex is the id of the next file. After the last file the stream is
                // closed, and nextResourceFileId then returns -1.
                if (currentIndex + 1 < size)
                {
                    currentIndex++;
                }
                else
                {
                    destroy();
                }
                return new ResourceFile(resourceName, resourceData);
            }
        }
        catch (IOException e)
        {
            // Any read failure closes the stream, ending the enumeration before the exception
            // propagates.
            destroy();
            throw e;
        }
        return null;
    }

    private byte[] readResourceData(int length) throws IOException
    {
        byte[] buffer = new byte[1024];
        // The buffer grows with the bytes actually read, not with the declared length.
        ByteArrayOutputStream output = new ByteArrayOutputStream(Math.min(length, buffer.length));
        while (length > 0)
        {
            // read may return fewer bytes than asked, so this loops until length bytes have
            // arrived. An early end of stream throws EOFException.
            int count = stream.read(buffer, 0, Math.min(buffer.length, length));
            if (count == -1)
            {
                throw new EOFException();
            }
            output.write(buffer, 0, count);
            length -= count;
        }
        return output.toByteArray();
    }

    public final short nextResourceFileId()
    {
        return (stream == null ? -1/*no more resource files*/ : currentIndex);
    }

    public final void skipNextResourceFile() throws IOException
    {
        try
        {
            if (stream != null)
            {
                // The name is stored behind readUTF's 2-byte unsigned length prefix, so it can be
                // skipped without decoding.
                stream.skipBytes(stream.readUnsignedShort()/*read the length of file name*/);
                stream.skipBytes(stream.readInt()/*read the length of resource data*/);
                if (currentIndex + 1 < size)
                {
                    currentIndex++;
                }
                else
                {
                    destroy();
                }
            }
        }
        catch (IOException e)
        {
            destroy();
            throw e;
        }
    }
}
