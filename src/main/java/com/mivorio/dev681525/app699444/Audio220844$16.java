package com.mivorio.dev681525.app699444;

/**
 * Passes the metadata result for this item on to the activity.
 */
final class Audio220844$16 implements MetadataTask.ResultListener {
	final Audio220844 activity;
	final AudioItem item;
	Audio220844$16( Audio220844 audioActivity, AudioItem audioItem )
	{ activity = audioActivity; item = audioItem; }

	@Override
	public final void onResult( TrackInfo trackInfo )
	{
		Audio220844.showTrackInfo( activity, item, trackInfo );
	}

	@Override
	public final void onError( String message, int reason )
	{
		switch ( reason )
		{
			// Only these two reasons keep the message in lastBadHtml. Every other reason is
			// ignored.
			case -3:
			case -1:
				activity.lastBadHtml = message;
				break;
			default:
				break;
		}
		activity.runOnUiThread( new Audio220844$19( activity ) );
	} // .onError
}
