package com.mivorio.dev681525.app699444;

final class Audio220857$17
	implements DetailsCallback {
	
	final Audio220857 this$0;
	final AudioItem val$a;
	
	Audio220857$17(Audio220857 audio220857, AudioItem audioitem) {
		super();
		this$0 = audio220857;
		val$a = audioitem;
	}

	@Override
	public final void onDetails(TrackDetails trackdetails) {
		// Closes dialog 3 and frees the retriever before filling in the fields.
		this$0.removeDialog(3);
		this$0.releaseMediaMetadataRetriever();
		this$0.itemName = val$a.title;
		// With no details, artist, album and genre are blanked so values from a previous track
		// don't show. The comment is always blank.
		if (trackdetails != null) {
			this$0.trackArtist = trackdetails.artist;
			this$0.trackAlbum = trackdetails.album;
			this$0.trackGenre = trackdetails.year;
		} else {
			this$0.trackArtist = "";
			this$0.trackAlbum = "";
			this$0.trackGenre = "";
		}
		this$0.trackComment = "";
		this$0.itemPath = val$a.description;
		this$0.refreshInfo();
		// Set after refreshInfo and before dialog 2 opens.
		this$0.infoLoaded = true;
		this$0.showDialog(2);
	}
}
