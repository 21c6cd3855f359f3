/*
 * Runs playlist load, expand and save requests one at a time on a background worker, choosing the
 * work from each incoming Intent's action, and reports every outcome as a broadcast. The loaded or
 * expanded result is kept in the static currentPlaylist, which later EXPAND and SAVE requests
 * read, so a load or a setCurrentPlaylist call normally comes first. Progress is kept both in the
 * volatile status field and in private SharedPreferences, which the static query methods read so
 * callers can check state through any ContextWrapper. A CANCEL intent is handled at once in
 * onStartCommand, setting flags that the running work checks before choosing which broadcast to
 * send.
 */
package com.mivorio.dev681525.app699444;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio220844_PlaylistManager extends IntentService {
	private static final String PREFS_NAME =
			"com.mivorio.dev681525.app699444.Audio220844.PlaylistManager";
	/**
	 * Shared by every instance and the static accessors; LOAD and EXPAND replace it on success,
	 * while EXPAND and SAVE read it as their input.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * These four fields are volatile because onStartCommand runs on the main thread while
	 * onHandleIntent runs on the IntentService worker thread, and cancellation must reach the
	 * running work.
	 */
	private volatile Playlist.PlaylistExpander expander = null;
	private volatile Playlist.PlaylistFile loader = null;
	private volatile boolean cancelled = false;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio220844_PlaylistManager() {
		super(Audio220844_PlaylistManager.class.getSimpleName());
	}

	/**
	 * Reads the status persisted by setStatus, so it reflects the last step of any instance;
	 * returns UNKNOWN when nothing has been stored yet. valueOf throws if the stored text is not a
	 * constant name, which holds as long as only setStatus writes the key.
	 */
	static PlaylistStatus getStatus(ContextWrapper w) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = w.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains("STATUS")) {
				result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Audio220844_PlaylistManager.getStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		return Audio220844_PlaylistManager.getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Audio220844_PlaylistManager.getStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A cancel is acted on here rather than queued behind the running request; the intent is
		// still passed to super, and onHandleIntent later ignores it because it matches no handled
		// action.
		if ((intent != null) &&
				ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish; only a read or a write outside the SAVING status
		// is marked cancelled.
		if (status != PlaylistStatus.SAVING &&
				loader != null && (loader.isReading() || loader.isWriting())) {
			loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no extra the limit is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day;
				// loadPlaylist treats a value of zero or below as no limit.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				if ((filename != null) && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, so a playlist read just before a
					// cancel is discarded and reported as CANCELLED_LOADING.
					if (cancelled ||
							(loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent notifyIntent = new Intent();
							notifyIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// On success the status is left as FRESH, set by loadPlaylist.
							Audio220844_PlaylistManager.currentPlaylist = playlist;
							notifyIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(notifyIntent);
						}
					} else {
						// Reached when loadPlaylist returns null, so EXTRA_STATUS carries the
						// reason it set: STALE, NOT_FOUND or ERROR_LOADING.
						Intent notifyIntent = new Intent();
						notifyIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notifyIntent.putExtra(EXTRA_STATUS, status.name());
						notifyIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(notifyIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlistToBeExpanded = Audio220844_PlaylistManager.currentPlaylist;
				Playlist expandedPlaylist = null;
				boolean saveAfterExpanding = false;
				String playlistIdToBeExpanded = null;
				if (playlistToBeExpanded != null) {
					playlistIdToBeExpanded = playlistToBeExpanded.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving is requested only when the extra is true and the filename is not
					// empty; a null filename still passes here and is turned into ERROR_SAVING by
					// savePlaylist.
					saveAfterExpanding = (!"".equals(filename)) &&
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToBeExpanded.id);
						return;
					} else if (playlistToBeExpanded != null) {
						Resources res = getResources();
						if (res != null) {
							// The expander is kept in the field so a cancel or onDestroy can stop
							// it while expand runs.
							expander = new Playlist.PlaylistExpander(
									playlistToBeExpanded.id, playlistToBeExpanded.title);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// The source playlist's metadata is copied onto the expander
								// before expanding so the built playlist keeps it.
								expander.author = playlistToBeExpanded.author;
								expander.description = playlistToBeExpanded.description;
								expander.album = playlistToBeExpanded.album;
								expander.artwork = playlistToBeExpanded.artwork;
								// The four string arrays are read from the resource ids in the
								// intent and passed together to expand.
								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}

					}
					// A cancelled expander takes priority over any result it produced.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistIdToBeExpanded);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent notifyIntent = new Intent();
							notifyIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audio220844_PlaylistManager.currentPlaylist = expandedPlaylist;
							notifyIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							sendBroadcast(notifyIntent);
						}
						// Saving happens after the EXPANDED broadcast, so receivers see the new
						// playlist before its save status changes to SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistIdToBeExpanded);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds; a null playlist or missing filename ends
				// in ERROR_SAVING.
				savePlaylist(Audio220844_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
		}
	}

	/**
	 * Returns a playlist only when the file opens and is fresh enough; every other path returns
	 * null and records why in the status.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		loader = new Playlist.PlaylistFile();
		if (loader != null) {
			try {
				// The time is taken before opening so the time spent opening does not count toward
				// the age. Example: now 10,000, saved timestamp 4,000, maxAge 86,400,000 gives age
				// 6,000, which is in range, so the playlist is read and the status is FRESH.
				long now = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					long age = now - loader.timestamp;
					// a negative age means the saved timestamp lies in the future
					if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
						result = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	private void savePlaylist(Playlist playlistToBeSaved, String filename) {
		if ((playlistToBeSaved != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replacing loader lets onDestroy and cancellation see the file being written.
			loader = new Playlist.PlaylistFile(playlistToBeSaved);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent notifyIntent = new Intent();
					notifyIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
					notifyIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(notifyIntent);
					// Returning here skips the error path; a failed precondition or an IOException
					// falls through to ERROR_SAVING and an error broadcast.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so a getStatus call made right after this step already sees the
	 * new value.
	 */
	private void setStatus(PlaylistStatus st) {
		status = st;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", st.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status name so receivers can tell which failure or cancellation happened;
	 * the filename and playlist id are added only when known.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent notifyIntent = new Intent();
		notifyIntent.setAction(BROADCAST_ERROR);
		notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		notifyIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			notifyIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			notifyIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(notifyIntent);
	}

	/**
	 * Actions matched in onStartCommand and onHandleIntent; intents with any other action do
	 * nothing.
	 */
	private static final String ACTION_LOAD =
			"com.mivorio.dev681525.app699444.Audio220844.PlaylistManager.action.LOAD";

	private static final String ACTION_SAVE =
			"com.mivorio.dev681525.app699444.Audio220844.PlaylistManager.action.SAVE";

	private static final String ACTION_EXPAND =
			"com.mivorio.dev681525.app699444.Audio220844.PlaylistManager.action.EXPAND";

	private static final String ACTION_CANCEL =
			"com.mivorio.dev681525.app699444.Audio220844.PlaylistManager.action.CANCEL";

	/**
	 * Extra keys read from request intents and written into broadcasts.
	 */
	private static final String EXTRA_FILENAME =
			"com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME";

	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.mivorio.dev681525.app699444.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_PLAYLIST_ID =
			"com.mivorio.dev681525.app699444.PlaylistManager.extra.PLAYLIST_ID";

	private static final String EXTRA_FILES_RES_ID =
			"com.mivorio.dev681525.app699444.PlaylistManager.extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID =
			"com.mivorio.dev681525.app699444.PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.mivorio.dev681525.app699444.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.mivorio.dev681525.app699444.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.mivorio.dev681525.app699444.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_STATUS =
			"com.mivorio.dev681525.app699444.PlaylistManager.extra.STATUS";

	/**
	 * Broadcast actions sent to report results, each sent with CATEGORY_DEFAULT.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED =
			"com.mivorio.dev681525.app699444.Audio220844.PlaylistManager.broadcast.PLAYLIST_LOADED";

	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.mivorio.dev681525.app699444.Audio220844.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	private static final String BROADCAST_PLAYLIST_SAVED =
			"com.mivorio.dev681525.app699444.Audio220844.PlaylistManager.broadcast.PLAYLIST_SAVED";

	private static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.mivorio.dev681525.app699444.Audio220844.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String BROADCAST_ERROR =
			"com.mivorio.dev681525.app699444.Audio220844.PlaylistManager.broadcast.ERROR";
}
