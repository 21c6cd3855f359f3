/*
 * Configures Glide at startup through its module hooks so that decoded images prefer the 32-bit
 * ARGB_8888 format, and registers no extra components.
 */
package com.mivorio.dev681525.app699444;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

@SuppressWarnings("UnusedDeclaration")
public class GlideConfiguration implements GlideModule {
	@Override
	public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	@Override
	public final void registerComponents(Context context, Glide glide) {
	}
}
