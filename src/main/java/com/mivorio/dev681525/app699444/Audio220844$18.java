package com.mivorio.dev681525.app699444;

final class Audio220844$18 implements Runnable {
	final Audio220844 activity;
	final AudioItem item;
	Audio220844$18( Audio220844 audioActivity, AudioItem audioItem )
	{ activity = audioActivity; item = audioItem; }

	@Override
	public final void run()
	{
		// Dialog 3 is removed and dialog 2 is shown with only the item's title and description.
		activity.removeDialog( 3 );

		Audio220844.clearTrackInfo( activity );

		activity.trackInfoTitle = item.title;
		// No details are available on this path, so the remaining fields are blanked.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Audio220844.applyTrackInfo( activity );
		activity.showingTrackInfo = true;
		activity.showDialog( 2 );
	} // .run
}
