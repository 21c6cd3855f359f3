/*
 * Two shared static fields that any class in the package can read or set.
 */
package com.mivorio.dev681525.app699444;

/**
 * The largest bitmap a hardware canvas can draw, as MaxTextureSizeLinearLayout last read it; 0
 * until then.
 */
final class TextureSizeLimits
{

    static int maxWidth;
    static int maxHeight;

    private TextureSizeLimits()
    {
    }
}
