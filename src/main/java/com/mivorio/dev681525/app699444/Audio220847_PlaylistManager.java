/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each result as a broadcast whose action begins with a shared prefix. Every step
 * records a PlaylistStatus in a volatile field and in a SharedPreferences file, so other
 * components can poll progress through the static readStatus helpers without binding to the
 * service. A playlist that is loaded or expanded successfully goes into a static field that
 * outlives the service instance, and expand and save read from it, so a load or setCurrentPlaylist
 * must come first. Cancel requests are handled on the main thread in onStartCommand, which flags
 * the loader or expander the worker is using.
 */
package com.mivorio.dev681525.app699444;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio220847_PlaylistManager extends IntentService {
	
	/**
	 * Preferences file that holds only the STATUS key; setStatus writes it and readStatus reads
	 * it.
	 */
	private static final String PLAYLIST_MANAGER_PREFS_NAME = "com.mivorio.dev681525.app699444.Audio220847.PlaylistManager";
	public static final String STATUS = "STATUS";
	
	/**
	 * Ends in a dot so suffixes append directly, giving for example GROUP_NAME + "action.LOAD".
	 */
	private static final String GROUP_NAME = "com.mivorio.dev681525.app699444.Audio220847.PlaylistManager.";
	private static final String BROADCAST_GROUP_NAME = GROUP_NAME + "broadcast.";
	
	private static final String ACTION_LOAD = GROUP_NAME + "action.LOAD";
	private static final String ACTION_EXPAND = GROUP_NAME + "action.EXPAND";
	private static final String ACTION_SAVE = GROUP_NAME + "action.SAVE";
	private static final String ACTION_CANCEL = GROUP_NAME + "action.CANCEL";
	
	/**
	 * Extras use a different prefix from the actions and broadcasts, so receivers must use these
	 * constants rather than GROUP_NAME.
	 */
	public static final String EXTRA_STATUS = "com.mivorio.dev681525.app699444.PlaylistManager.extra.STATUS";
	
	public static final String EXTRA_FILENAME = "com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME";
	/**
	 * When this extra is absent, onHandleIntent defaults it to one day; a value of zero or less
	 * turns off the staleness check in loadPlaylist.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev681525.app699444.PlaylistManager.extra.MAX_AGE_MILLISECS";	
	/**
	 * Each of these four extras is a string-array resource id, and each defaults to 0 when the
	 * extra is missing.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev681525.app699444.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev681525.app699444.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev681525.app699444.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev681525.app699444.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev681525.app699444.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Ignored when the filename extra is the empty string.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev681525.app699444.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Static so a playlist loaded by one service instance is still there for the next expand or
	 * save request; written only on worker threads and by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy read these on the main thread while
	 * onHandleIntent replaces them on the worker thread.
	 */
	private volatile Playlist.PlaylistFile loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel request and never reset afterwards.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio220847_PlaylistManager() {
		super("Audio220847_PlaylistManager");
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; valueOf throws IllegalArgumentException
	 * if the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper client) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = client.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, 0);
		if (prefs != null) {
			if (prefs.contains(STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * EXPANDING satisfies both this check and isSavingOrExpanding.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper client) {
		PlaylistStatus status = readStatus(client);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper client) {
		PlaylistStatus status = readStatus(client);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper client) {
		return readStatus(client) == PlaylistStatus.EXPANDING;
	}
	
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
    	// Cancel any partially-loaded or partially-expanded playlist; a playlist being saved is left alone:
    	if (status != PlaylistStatus.SAVING) {
	    	if (loader != null) {
				if (loader.isReading() || loader.isWriting()) {
			    	loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
				}
	    	}
    	}
    	if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
		    	expander.cancel();
			}
    	}
    	// The cancel flags are set before the superclass shuts down the worker.
    	super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is handled here, not in onHandleIntent, because intents there run in sequence,
		// and a queued cancel would only be seen after the current job had finished.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
		    	if (loader != null) {
		    		loader.state = Playlist.PlaylistFile.FileState.CANCELLED;
		    	}
		    	if (expander != null) {
		    		expander.cancel();
		    	}
				stopSelf();
			}
		}
    	// The superclass queues every intent, including cancel, which onHandleIntent then ignores.
    	return super.onStartCommand(intent, flags, startId);
    }
    
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Status is set before the filename is checked, so pollers see LOADING at once.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);	
				final long maxMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				Playlist expandedPlaylist = null;
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					expandedPlaylist = loadPlaylist(filename, maxMilliSecs);
					// Cancellation wins over any result, so a playlist already read is dropped and
					// reported as CANCELLED_LOADING.
					if (cancelled || (loader != null && loader.isCancelled())
					 || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						// A null result means STALE, NOT_FOUND or ERROR_LOADING; the broadcast
						// carries that status so receivers can tell which.
						if (expandedPlaylist == null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_GROUP_NAME + "PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}
						else {
							if (expandedPlaylist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_GROUP_NAME + "PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = expandedPlaylist;
								broadcast.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcast);
							}
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
		        setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				// A local snapshot keeps a concurrent setCurrentPlaylist from changing the
				// playlist mid-expand.
				Playlist p = currentPlaylist;
				String playlistId = null;
				if (p != null) {
					playlistId = p.id;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// A cancel that arrives before this point ends the job before any expander is
					// built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.id);
						return;
					}
					else if (p != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(p.id, p.title);
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions= resources.getStringArray(descriptionsResId);
								final String[] trackTypes= resources.getStringArray(trackTypesResId);
								expander.author = p.author;
								expander.artwork = p.artwork;
								expander.description = p.description;
								expander.album = p.album;
								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// expander is null here only when getResources returned null, and
					// expandedPlaylist is then null too, which gives ERROR_EXPANDING.
					if (expander == null || !expander.isCancelled()) {
						if (expandedPlaylist == null) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, p.id);
						}
						else {
							setStatus(PlaylistStatus.EXPANDED);
							if (expandedPlaylist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_GROUP_NAME + "PLAYLIST_EXPANDED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = expandedPlaylist;
								broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								sendBroadcast(broadcast);
							}
							// Saving runs on the same worker thread after the expanded broadcast,
							// so the status moves EXPANDED, SAVING, then SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					// No current playlist exists, so playlistId is still null and the error
					// broadcast carries only the status.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
		        setStatus(PlaylistStatus.SAVING);
				final Playlist p = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(p, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Do nothing.  Should've been handled in onStartCommand()
			}
		}
	}

	/**
	 * Returns a playlist only when the status ends at FRESH; otherwise it returns null with STALE,
	 * NOT_FOUND or ERROR_LOADING set.
	 */
	private Playlist loadPlaylist(String filename, long maxMilliSecs) {
		Playlist p = null;
		loader = new Playlist.PlaylistFile();
		if (loader != null) {
	    	try {
				// now is taken before open, so time spent opening does not count toward the file's
				// age.
				final long now = System.currentTimeMillis();
				loader.open(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					long age = now - loader.timestamp;
					// Example with the one-day default of 86,400,000 ms: a timestamp 90,000,000 ms
					// ago gives an age over the limit, so the status is STALE and the file is not
					// read; a timestamp in the future gives a negative age, which is also stale.
					if (maxMilliSecs > 0 && (age < 0 || age > maxMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						p = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}

	/**
	 * Storing the writer in loader lets a cancel request flag it, although onDestroy leaves it
	 * alone while the status is SAVING.
	 */
	private void savePlaylist(final Playlist p2, final String filename) {
		if (p2 == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistFile(p2);
	    	if (loader != null) {
	    		try {
	    			loader.save(this, filename);
	    			setStatus(PlaylistStatus.SAVED);
	    			Intent broadcast = new Intent();
	    			broadcast.setAction(BROADCAST_GROUP_NAME + "PLAYLIST_SAVED");
	    			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    			broadcast.putExtra(EXTRA_FILENAME, filename);
	    			sendBroadcast(broadcast);
	    		}
	    		catch (IOException e) {
	    			e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
		    		broadcastError(filename, null);
	    		}
	    	}
		}
	}
	
	/**
	 * commit writes synchronously, so the stored status is in place before any broadcast that
	 * follows it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, 0);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status so receivers can tell failure from cancellation; the filename and
	 * playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_GROUP_NAME + "ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcast);
	}


}
