package com.mivorio.dev681525.app699444;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

@SuppressWarnings("UnusedDeclaration")
public class GlideConfiguration implements a {
	@Override
	public final void a(GlideBuilder builder) {
        // Prefers 32-bit ARGB decoding, trading memory for full colour depth and alpha.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
