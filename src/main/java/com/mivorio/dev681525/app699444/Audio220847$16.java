package com.mivorio.dev681525.app699444;

final class Audio220847$16 implements com.mivorio.dev681525.app699444.MetadataTask.ResultListener {
	Audio220847$16(Audio220847 audio, com.mivorio.dev681525.app699444.AudioItem item) {
		super();
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onResult(com.mivorio.dev681525.app699444.TrackInfo ti) {
		this.audio.showTrackInfo(this.item, ti);
	}

	@Override
	public final void onError(java.lang.String errorMsg, int errorType) {
		// Only error types -1 and -3 store the message; all other types are ignored.
		switch (errorType) {
			case -1:
			case -3:
				this.audio.trackInfoError = errorMsg;
			default:
				break;
		}
		this.audio.runOnUiThread(new Audio220847$19(this.audio));
	}

	final com.mivorio.dev681525.app699444.Audio220847 audio;
	final com.mivorio.dev681525.app699444.AudioItem item;
}
