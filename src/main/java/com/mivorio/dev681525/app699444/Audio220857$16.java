package com.mivorio.dev681525.app699444;

final class Audio220857$16 implements MetadataTask.ResultListener {

	final Audio220857 this$0;
	final AudioItem val$a;
	
	Audio220857$16(Audio220857 audio220857, AudioItem audioitem) {
		super();
		this$0 = audio220857;
		val$a = audioitem;
	}

	@Override
	public final void onResult(TrackInfo trackinfo) {
		this$0.processTrackInfo(val$a, trackinfo);
	}

	@Override
	public final void onError(String s, int i) {
		// Only codes -3 and -1 keep the message; -2 and any other code are ignored.
		switch (i) {
			case -3:
			case -1:
				this$0.errorMessage = s;
				break;
			case -2:
				break;
		}
		this$0.runOnUiThread(new Audio220857$19(this$0));
	}
}
