/*
 * Pairs a file name with its bytes; the array is stored as given.
 */
package com.torvomex.android.util;

/**
 * A named file read from a ResourcePackage.
 */
public final class ResourceFile
{
    public final String name;
    public final byte[] data;

    public ResourceFile(String name, byte[] data)
    {
        this.name = name;
        this.data = data;
    }
}
