package com.mivorio.dev681525.app699444;

/**
 * Attribute sets of the custom views, in the order their constructors read them.
 */
final class CustomViewAttrs
{

    private CustomViewAttrs()
    {
    }

    static final class Styleable
    {
        /** Side flags, ancestor id, width ratio, height ratio. */
        static final int[] AspectRatioImageView = {
            R.attr.aspectAdjust, R.attr.aspectAncestor, R.attr.aspectWidthRatio, R.attr.aspectHeightRatio
        };
    }
}
