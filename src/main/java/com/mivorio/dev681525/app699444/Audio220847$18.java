package com.mivorio.dev681525.app699444;

final class Audio220847$18 implements java.lang.Runnable {
	Audio220847$18(Audio220847 audio, com.mivorio.dev681525.app699444.AudioItem item) {
		super();
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.audio.removeDialog(3);
		this.audio.endTrackInfoLookup();
		this.audio.infoTitle = this.item.title;
		this.audio.infoArtist = "";
		this.audio.infoAlbum = "";
		this.audio.infoYear = "";
		this.audio.infoComment = "";
		this.audio.infoPath = this.item.description;
		this.audio.openTrackInfoAtTop();
		this.audio.infoDialogRequested = true;
		this.audio.showDialog(2);
	}

	final com.mivorio.dev681525.app699444.Audio220847 audio;
	final com.mivorio.dev681525.app699444.AudioItem item;
}
