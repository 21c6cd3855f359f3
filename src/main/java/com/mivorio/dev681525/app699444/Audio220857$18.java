package com.mivorio.dev681525.app699444;

final class Audio220857$18
	implements Runnable {
	
	final Audio220857 this$0;
	final AudioItem val$a;
	
	Audio220857$18(Audio220857 audio, AudioItem audioitem) {
		super();
		this$0 = audio;
		val$a = audioitem;
	}

	@Override
	public final void run() {
		// Shows the item with empty track fields.
		this$0.removeDialog(3);
		this$0.releaseMediaMetadataRetriever();
		this$0.itemName = val$a.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackGenre = "";
		this$0.trackComment = "";
		this$0.itemPath = val$a.description;
		this$0.refreshInfo();
		this$0.infoLoaded = true;
		this$0.showDialog(2);
	}
}
