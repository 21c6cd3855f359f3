/*
 * Runs playlist work on an IntentService worker thread. LOAD reads a playlist file and keeps it
 * only if it is fresh enough. EXPAND builds a new playlist from the current one plus four
 * string-array resources, and can then save it. SAVE writes the current playlist out. The loaded
 * or expanded playlist lives in a static field that other code reaches through getCurrentPlaylist
 * and setCurrentPlaylist. Each stage stores a PlaylistStatus both in a field and in shared
 * preferences, so other components can poll it with readStatus, and each outcome is announced by a
 * broadcast in the default category. A CANCEL intent is acted on in onStartCommand, ahead of the
 * queue, by marking the active loader and expander as cancelled.
 */
package com.mivorio.dev681525.app699444;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.mivorio.dev681525.app699444.Playlist.PlaylistExpander;
import com.mivorio.dev681525.app699444.Playlist.PlaylistFile;
import com.mivorio.dev681525.app699444.Playlist.PlaylistFile.FileState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio220868_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives any one service instance. LOAD and EXPAND replace it only on success,
     * and SAVE writes whatever it holds.
     */
    private static Playlist currentPlaylist = null;
	
	/**
	 * Actions accepted by onHandleIntent. CANCEL is acted on in onStartCommand; onHandleIntent
	 * does nothing with it.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.action.CANCEL";
	/**
	 * Extras read from incoming intents. The four resource id extras default to 0 when absent, and
	 * the file name is also copied onto outgoing broadcasts.
	 */
	public static final String EXTRA_FILENAME = "com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev681525.app699444.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev681525.app699444.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev681525.app699444.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev681525.app699444.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev681525.app699444.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev681525.app699444.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Broadcast actions sent when work ends. ERROR and PLAYLIST_NOT_LOADED carry the
	 * PlaylistStatus name in EXTRA_STATUS.
	 */
	public static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String EXTRA_STATUS = "com.mivorio.dev681525.app699444.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev681525.app699444.PlaylistManager.extra.PLAYLIST_ID";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = "com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Preference file and key holding the last PlaylistStatus name, written by setStatus and read
	 * by readStatus.
	 */
	public static final String PREFS_NAME = "com.mivorio.dev681525.app699444.Audio220868.PlaylistManager";
	public static final String KEY_STATUS = "STATUS";
	
	/**
	 * These are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistFile loader;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent and not reset anywhere in this class, so later intents handled by the
	 * same instance also see it.
	 */
	private volatile boolean cancelled;
    /**
     * Mirrors the last stored status; it is read when building error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    public Audio220868_PlaylistManager() {
    	// The name is given to the worker thread that IntentService creates.
    	super("Audio220868_PlaylistManager");
    }
    
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    /**
     * Returns null when the file is missing, unreadable, cancelled, failed or too old. A cancelled
     * or failed read sets ERROR_LOADING; the caller reports a cancel as CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist playlist = null;
    	
        loader = new PlaylistFile();
        if (loader != null) {
        	try {
        		// The time is taken before open, so time spent opening the file counts toward its
        		// age.
        		long now = System.currentTimeMillis();
        		loader.open(this, filename);
        		if (!(loader.isCancelled() || loader.isFailed())) {
            		long age = now - loader.timestamp;
            		// A max age of zero or less turns the age check off. A file timestamp later
            		// than now gives a negative age and is treated as stale. Example: maxAgeMillis
            		// 86400000 with a file written 90000000 ms ago gives STALE.
            		if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) {
            			// FRESH is set only after the read returns. An IOException from
            			// readPlaylist skips it, leaves playlist null and ends in ERROR_LOADING.
            			playlist = loader.readPlaylist(this);
            			setStatus(PlaylistStatus.FRESH);
            		} else {
            			setStatus(PlaylistStatus.STALE);
            		}
            	} else {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            	}
	        } catch (FileNotFoundException e) {
	        	// FileNotFoundException is a subclass of IOException, so it must be caught first
	        	// to report NOT_FOUND rather than ERROR_LOADING.
	        	setStatus(PlaylistStatus.NOT_FOUND);
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_LOADING);
	        }
        }
    	return playlist;
    }
    
    /**
     * These checks read the stored status, not the field, so any component with a context can poll
     * them. The stored value stays in place after the work ends.
     */
    static boolean isExpanding(ContextWrapper context) {
    	return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
    	return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }
    
    /**
     * Gives UNKNOWN when nothing was stored. valueOf throws on text that is not a PlaylistStatus name;
     * setStatus only ever stores name().
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	// Mode 0 is Context.MODE_PRIVATE.
    	SharedPreferences appStatusStorage = context.getSharedPreferences(Audio220868_PlaylistManager.PREFS_NAME, 0);
        if (appStatusStorage != null) {
        	if (appStatusStorage.contains(Audio220868_PlaylistManager.KEY_STATUS)) {
        		status = PlaylistStatus.valueOf(appStatusStorage.getString(Audio220868_PlaylistManager.KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        	}
        }
    	return status;
    }
    
    /**
     * Lets other components replace the shared playlist that SAVE and EXPAND work from.
     */
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    private void savePlaylist(Playlist playlist, String filename) {
    	// Needs a non-null playlist and a non-empty file name. Otherwise it reports ERROR_SAVING
    	// and makes no write attempt.
    	if ((playlist != null) && (filename != null) && !"".equals(filename)) {
    		setStatus(PlaylistStatus.SAVING);
            
            // A new loader wrapping the playlist replaces any earlier one, so onDestroy and CANCEL
            // act on this writer.
            loader = new PlaylistFile(playlist);
            if (loader != null) {
            	boolean success = false;
            	// success stays false on an IOException, which leads to ERROR_SAVING and an
            	// ACTION_ERROR broadcast instead of PLAYLIST_SAVED.
            	try {
            		loader.save(this, filename);
            		success = true;
            	} catch (IOException e) {
	        		e.printStackTrace();
            	}
            	if (success) {
            		setStatus(PlaylistStatus.SAVED);
                	
                	Intent broadcast = new Intent();
                	broadcast.setAction(Audio220868_PlaylistManager.ACTION_PLAYLIST_SAVED);
                	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                	broadcast.putExtra(Audio220868_PlaylistManager.EXTRA_FILENAME, filename);
                	sendBroadcast(broadcast);
            	} else {
            		setStatus(PlaylistStatus.ERROR_SAVING);
            		broadcastError(filename, null);
            	}
            }
    	} else {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    	}
    }
    
    /**
     * Updates the field first, then commits synchronously, so readStatus sees the new value once
     * this returns.
     */
    private void setStatus(PlaylistStatus value) {
    	status = value;
    	SharedPreferences appStatusStorage = getSharedPreferences(Audio220868_PlaylistManager.PREFS_NAME, 0);
        if (appStatusStorage != null) {
        	SharedPreferences.Editor editor = appStatusStorage.edit();
        	if (editor != null) {
        		editor.putString(Audio220868_PlaylistManager.KEY_STATUS, value.name());
        		editor.commit();
        	}
        }
    }
    
    /**
     * Reports the current status field. The file name and id are added only when non-null, so
     * receivers must allow for either being absent.
     */
    private void broadcastError(String filename, String id) {
    	Intent broadcast = new Intent();
    	broadcast.setAction(Audio220868_PlaylistManager.ACTION_ERROR);
    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    	broadcast.putExtra(Audio220868_PlaylistManager.EXTRA_STATUS, status.name());
    	if (filename != null) {
    		broadcast.putExtra(Audio220868_PlaylistManager.EXTRA_FILENAME, filename);
    	}
    	if (id != null) {
    		broadcast.putExtra(Audio220868_PlaylistManager.EXTRA_PLAYLIST_ID, id);
    	}
    	sendBroadcast(broadcast);
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    }

    @Override
    public void onDestroy() {
    	// A save in progress is left to finish. Otherwise an active read or write is marked
    	// cancelled. A running or pending expansion is cancelled in every case.
    	if (status != PlaylistStatus.SAVING) {
	        if ((loader != null) && (loader.isReading() || loader.isWriting())) {
	        	loader.state = FileState.CANCELLED;
	        }
    	}
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
        	expander.cancel();
        }
    	super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one queued intent at a time, in arrival order.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	// LOADING is stored before the file name is checked, so a null or empty name still
            	// passes through LOADING before ending in ERROR_LOADING.
            	setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if ((filename != null) && !"".equals(filename)) {
                	Playlist result = loadPlaylist(filename, maxAgeMillis);
                	// A cancel, or a cancelled loader or expander, discards the result and reports
                	// CANCELLED_LOADING instead.
                	if (!cancelled && ((loader == null) || !loader.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
	                    if (result != null) {
	                    	if (result != null) {
	                        	Intent broadcast = new Intent();
	                        	broadcast.setAction(ACTION_PLAYLIST_LOADED);
	                        	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                        	// The shared playlist is replaced only by a load that succeeded
	                        	// and was not cancelled.
	                        	currentPlaylist = result;
	                        	broadcast.putExtra(EXTRA_FILENAME, filename);
	                        	sendBroadcast(broadcast);
	                    	}
	                    } else {
	                    	// EXTRA_STATUS tells why: NOT_FOUND, STALE or ERROR_LOADING.
	                    	Intent broadcast = new Intent();
	                    	broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
	                    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                    	broadcast.putExtra(EXTRA_STATUS, status.name());
	                    	broadcast.putExtra(EXTRA_FILENAME, filename);
	                    	sendBroadcast(broadcast);
	                    }
                	} else {
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
                		broadcastError(filename, null);
                	}
                } else {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
            	// EXPANDING is stored at once, so isExpanding reports true for the whole build.
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	Playlist result = null;
            	
            	// The shared reference is read once, so the rest of this branch works on the same
            	// object even if setCurrentPlaylist runs in the meantime.
            	Playlist source = currentPlaylist;
            	if (source != null) {
	            	String id = source.id;
	            	
	            	// All four ids must name string-array resources. A 0 from a missing extra
	            	// makes getStringArray throw Resources.NotFoundException.
	            	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	            	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	            	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	            	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            	String filename = intent.getStringExtra(EXTRA_FILENAME);
	            	// Saving needs the extra set to true and a name that is not empty. A null name
	            	// passes this test, and savePlaylist then rejects it as ERROR_SAVING.
	            	boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	            	// A cancel that arrived before this point ends the branch early with
	            	// CANCELLED_EXPANDING.
	            	if (cancelled) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, source.id);
	            		return;
	            	} else if (source != null) {
	            		Resources resources = getResources();
	            		if (resources != null) {
	            			expander = new PlaylistExpander(source.id, source.title);
	            			if (expander != null) {
	            		    	String[] files = resources.getStringArray(filesResId);
	            		    	String[] titles = resources.getStringArray(titlesResId);
	            		    	String[] descriptions = resources.getStringArray(descriptionsResId);
	            		    	String[] trackTypes = resources.getStringArray(trackTypesResId);
			            		
			            		// Carried over so the expanded playlist keeps the source's
			            		// description, album, author and artwork.
			            		expander.description = source.description;
			            		expander.album = source.album;
			            		expander.author = source.author;
			            		expander.artwork = source.artwork;
			            		
			            		// build returns the new playlist. It becomes the shared playlist
			            		// only if the expander is not found cancelled afterwards.
			            		result = expander.expand(files, titles, descriptions, trackTypes).build();
	            			}
	            		}
	            	}
	            	// A cancelled expander wins over a built result and reports
	            	// CANCELLED_EXPANDING.
	            	if ((expander != null) && expander.isCancelled()) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, id);
	            	} else if (result != null) {
	            		setStatus(PlaylistStatus.EXPANDED);
	            		
	                	if (result != null) {
	                    	Intent broadcast = new Intent();
	                    	broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
	                    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                    	currentPlaylist = result;
	                    	broadcast.putExtra(EXTRA_PLAYLIST_ID, result.id);
	                    	sendBroadcast(broadcast);
	                	}
	                	if (savePlaylist) {
	                		// Saving runs after the EXPANDED broadcast, so receivers may hear of
	                		// the new playlist before its file is written. The status then moves
	                		// to SAVING and then to SAVED or ERROR_SAVING.
	                		savePlaylist(result, filename);
	                	}
	                } else {
	                	setStatus(PlaylistStatus.ERROR_EXPANDING);
	                	broadcastError(null, id);
	                }
            	} else {
            		// There is no current playlist to expand, so there is no id to report either.
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	}
            } else if (ACTION_SAVE.equals(action)) {
            	// savePlaylist sets SAVING again, then SAVED or ERROR_SAVING. A null current
            	// playlist gives ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
            	
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancelling is handled in onStartCommand
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
    		final String action = intent.getAction();
    		// Cancel is handled here on the main thread because queuing it for onHandleIntent
    		// would put it behind the work it is meant to stop. The worker reads the flag and the
    		// loader state, and stopSelf leads to onDestroy.
    		if (ACTION_CANCEL.equals(action)) {
    			cancelled = true;
		        if (loader != null) {
		        	loader.state = FileState.CANCELLED;
		        }
    			if (expander != null) {
    				expander.cancel();
    			}
    			stopSelf();
    		}
    	}
    	// The CANCEL intent is still passed on and queued; onHandleIntent ignores it.
    	return super.onStartCommand(intent, flags, startId);
    }
}
