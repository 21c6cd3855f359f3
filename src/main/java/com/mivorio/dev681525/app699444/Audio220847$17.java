package com.mivorio.dev681525.app699444;

final class Audio220847$17 implements com.mivorio.dev681525.app699444.DetailsCallback {
	Audio220847$17(Audio220847 audio, com.mivorio.dev681525.app699444.AudioItem item) {
		super();
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onDetails(com.mivorio.dev681525.app699444.TrackDetails trackDetails) {
		this.audio.removeDialog(3);
		this.audio.endTrackInfoLookup();
		this.audio.infoTitle = this.item.title;
		// With no details, artist, album and year are set blank. The comment is always cleared.
		if (trackDetails == null) {
			this.audio.infoArtist = "";
			this.audio.infoAlbum = "";
			this.audio.infoYear = "";
		} else {
			this.audio.infoArtist = trackDetails.artist;
			this.audio.infoAlbum = trackDetails.album;
			this.audio.infoYear = trackDetails.year;
		}
		this.audio.infoComment = "";
		this.audio.infoPath = this.item.description;
		this.audio.openTrackInfoAtTop();
		this.audio.infoDialogRequested = true;
		// Dialog 3 is removed first; the fields are filled before dialog 2 is shown.
		this.audio.showDialog(2);
	}

	final com.mivorio.dev681525.app699444.Audio220847 audio;
	final com.mivorio.dev681525.app699444.AudioItem item;
}
