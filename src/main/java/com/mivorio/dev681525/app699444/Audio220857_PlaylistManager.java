package com.mivorio.dev681525.app699444;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// custom service used to load saved playlists, expand unexpanded playlists and save them

public class Audio220857_PlaylistManager extends IntentService {

	/**
	 * Prefix for action, broadcast and preference names. Extras use the shorter
	 * EXTRA_PACKAGE_NAME, so receivers must build extra keys from that one.
	 */
	private static final String PACKAGE_NAME = "com.mivorio.dev681525.app699444.Audio220857"; 

	// extra keys use the app package without the Audio220857 part
	private static final String EXTRA_PACKAGE_NAME = "com.mivorio.dev681525.app699444";

	// actions this service handles
	public static final String ACTION_LOAD	= PACKAGE_NAME + ".PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = PACKAGE_NAME + ".PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = PACKAGE_NAME + ".PlaylistManager.action.SAVE";
	/**
	 * CANCEL is acted on in onStartCommand, before it joins the worker queue, so it can stop a job
	 * that is already running.
	 */
	public static final String ACTION_CANCEL = PACKAGE_NAME + ".PlaylistManager.action.CANCEL";

	// broadcast actions this service issues (so other components can respond to loading, saving and expanding).
	private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = PACKAGE_NAME + ".PlaylistManager.broadcast.ERROR";

	// extras and their keys.
	private static final String EXTRA_STATUS = EXTRA_PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME = EXTRA_PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";

	/**
	 * Used by LOAD. Zero or a negative value turns the age check off and accepts a file of any
	 * age.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * All four array ids must be supplied for EXPAND. A missing one defaults to 0, which is never
	 * a valid resource id.
	 */
	private static final String EXTRA_FILES_RES_ID = EXTRA_PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID"; 

	private static final String EXTRA_TITLES_RES_ID = EXTRA_PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
	
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * Honoured only by EXPAND, and only when FILENAME is not the empty string.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_PLAYLIST_ID = EXTRA_PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";

	// preferences so activities can read the status while this service is running
	private static final String PREFS_NAME = PACKAGE_NAME + ".PlaylistManager";
		
    /**
     * The status is stored by enum name and parsed back with valueOf, so renaming a PlaylistStatus
     * constant breaks reading a stored value.
     */
    private static final String PREFS_LAST_STATUS = "STATUS";

	// current playlist, kept here for activities to pick up
	private static Playlist currentPlaylist = null;
	
	// statuses.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set on the main thread by onStartCommand and read on the worker thread, hence volatile. It
	 * is never reset, so it stays set for the rest of this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Held in a field so onStartCommand and onDestroy can mark a read or write in progress as
	 * cancelled from another thread.
	 */
	private volatile Playlist.PlaylistFile storage;
	private volatile Playlist.PlaylistExpander expander;
		
	/**
	 * The name is given to the IntentService worker thread.
	 */
	public Audio220857_PlaylistManager() {
		super("Audio220857_PlaylistManager");
	}

	// Getters

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}

	// current status helps the UI show whether the app is loading or expanding or just idle.
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Returns UNKNOWN when no status has been stored yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// read status from preferences
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null && prefs.contains(PREFS_LAST_STATUS)) {
			// valueOf throws IllegalArgumentException if the stored name matches no constant.
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_LAST_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;		
	}

	// natural queries on ready status
			
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus ps = readStatus(context);
		// EXPANDING also counts as loading and as saving, so a UI that checks either one sees an
		// expand as busy.
		return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus ps = readStatus(context);
		return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus ps = readStatus(context);
		return ps == PlaylistStatus.EXPANDING;
	}
	
	// private methods...
	
	// Loading
	
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {

		// Returns null when the file is missing, stale or unreadable, with status set to
		// NOT_FOUND, STALE or ERROR_LOADING. A cancelled or failed open is ERROR_LOADING too; the
		// caller reports a cancel as CANCELLED_LOADING.
		Playlist playlist = null;

		// check for existing file and current age of the file.
		storage = new Playlist.PlaylistFile();
		if (storage != null) {
			try {
				// The time is taken before open so the time open takes does not change the age
				// check.
				long now = System.currentTimeMillis();
				
				storage.open(this, fileName);
				if (!(storage.isCancelled() || storage.isFailed())) {
					// a timestamp in the future also counts as stale
					long diff = now - storage.timestamp;
					// With a max age of 86400000, a file 90000000 ms old is stale and one 1000 ms
					// old is loaded.
					if (maxAgeMillisecs > 0 && (diff < 0 || diff > maxAgeMillisecs)) {
						// ignore stale file
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// file is fresh enough so load it
						playlist = storage.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	// Saving

	private void savePlaylist(Playlist playlist, String fileName) {
		// A null playlist, or a null or empty name, skips the write and reports ERROR_SAVING.
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			// ensure fresh storage file
			storage = new Playlist.PlaylistFile(playlist);
			if (storage == null) {
				return;
			}
			try {
				storage.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
				sendBroadcast(broadcastIntent);						
				// The return keeps the error path below for skipped or failed saves only.
				return;
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	// misc..

	private void setStatus(PlaylistStatus status) {
		// cache
		this.status = status;
		// write status to preferences where activity can read it while this service is running	
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(PREFS_LAST_STATUS, this.status.name());
				// commit writes before it returns, so the stored status is in place before any
				// broadcast that follows.
				prefsEditor.commit();								
			}
		}		
	}

	private void broadcastError(String fileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Takes the status from the cached field, so setStatus must run before this.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);									
	}
	
	// Service methods
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A file operation is cancelled unless the status is SAVING, so a save already under way is
	 * left to complete.
	 */
	@Override
	public void onDestroy() {
		// clean-up any files that are being read or written
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isReading() || storage.isWriting())) {
			storage.state = Playlist.PlaylistFile.FileState.CANCELLED;
		}
		// clean-up expander if it's expanding 
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one intent at a time in arrival order. CANCEL also arrives here
	 * but does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// no intent, no action..
		if (intent == null) {
			return;
		}
		
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);			
			// load
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// The default 86400000 ms is 24 × 60 × 60 × 1000, which is 24 hours.
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			if (fileName != null && !"".equals(fileName)) {
				Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
				// Cancel is checked before the result, so a playlist read before the cancel is
				// dropped and currentPlaylist keeps its old value.
				if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
				}
				else if (playlist != null) {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before sending so receivers that call getCurrentPlaylist see the new
						// playlist.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
						sendBroadcast(broadcastIntent);						
					}
				}
				else {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Status gives the reason: NOT_FOUND, STALE or ERROR_LOADING.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
					sendBroadcast(broadcastIntent);						
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);			
			// expand the current playlist.
			final Playlist unexpandedPlaylist = currentPlaylist;
			Playlist playlist = null;
			if (unexpandedPlaylist != null) {
				final String playlistId = unexpandedPlaylist.id;
				// get arrays of strings from resources specified in call extras for expansion of main track of each item
				final int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				// caller may also want the playlist saved afterwards
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// A null FILENAME passes this check. savePlaylist then rejects it and reports
				// ERROR_SAVING.
				final boolean saveAfterExpanding = !("".equals(fileName)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, unexpandedPlaylist.id);
					return;
				}
				else if (unexpandedPlaylist != null) {
					final Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
						if (expander != null) {							
							String[] fileIds = res.getStringArray(filesArrayResId);
							String[] trackTitles = res.getStringArray(titlesArrayResId);
							String[] trackDescs = res.getStringArray(descriptionsArrayResId);
							String[] trackTypes = res.getStringArray(trackTypesArrayResId);
							Playlist.PlaylistExpander pex = expander;
							pex.description = unexpandedPlaylist.description;
							pex.album = unexpandedPlaylist.album;
							pex.author = unexpandedPlaylist.author;
							pex.artwork = unexpandedPlaylist.artwork;
							playlist = pex.expand(fileIds, trackTitles, trackDescs, trackTypes).build();
						}
					}					
				}
				// check if the expander was cancelled before reporting the result
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced only after a successful expand, so a cancel or a failure leaves
						// the unexpanded playlist current.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						sendBroadcast(broadcastIntent);						
					}
					if (saveAfterExpanding) {
						// The save runs after the EXPANDED broadcast, so receivers get that first
						// and SAVED or ERROR afterwards.
						savePlaylist(playlist, fileName);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);			
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(currentPlaylist, fileName);
		}
		else if (ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread while onHandleIntent may be busy, which lets a cancel reach a
		// running job.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// flag that stops handle intent on next check while it's working
			cancelled = true;
			// clean-up if handle intent's currently loading or saving 
 			if (storage != null) {
				storage.state = Playlist.PlaylistFile.FileState.CANCELLED;
 			}
 			// clean up if handle intent's expanding
 			if (expander != null) {
				expander.cancel();
 			}
			stopSelf();
		}
		// CANCEL is still passed on and queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
// end of Audio220857_PlaylistManager.java
