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
		Audio220847.access$5100(this.audio);
		Audio220847.access$5300(this.audio);
		this.audio.infoTitle = this.item.title;
		this.audio.infoArtist = "";
		this.audio.infoAlbum = "";
		this.audio.infoYear = "";
		this.audio.infoComment = "";
		this.audio.infoPath = this.item.path;
		Audio220847.access$4900(this.audio);
		this.audio.infoDialogRequested = true;
		this.audio.showDialog(2);
	}

	final com.mivorio.dev681525.app699444.Audio220847 audio;
	final com.mivorio.dev681525.app699444.AudioItem item;
}
