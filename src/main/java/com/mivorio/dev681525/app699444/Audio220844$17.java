package com.mivorio.dev681525.app699444;

final class Audio220844$17 implements DetailsCallback {
	final Audio220844 activity;
	final AudioItem item;
	Audio220844$17( Audio220844 audioActivity, AudioItem audioItem )
	{ activity = audioActivity; item = audioItem; }

	@Override
	public final void onDetails( TrackDetails details )
	{
		// Dialog 3 is removed before the track info is rebuilt and dialog 2 is shown.
		activity.removeDialog( 3 );

		Audio220844.clearTrackInfo( activity );

		activity.trackInfoTitle = item.title;
		// Without details, the fields are set to empty strings rather than null.
		if ( details != null )
		{
			activity.trackInfoArtist = details.artist;
			activity.trackInfoAlbum = details.album;
			activity.trackInfoYear = details.year;
		} else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Always empty here. The title and description come from the item, not the details.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Audio220844.applyTrackInfo( activity );
		activity.showingTrackInfo = true;
		activity.showDialog( 2 );
	} // .onDetails( TrackDetails )
}
