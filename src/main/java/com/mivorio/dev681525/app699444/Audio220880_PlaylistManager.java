/*
 * Runs as an IntentService that loads, expands and saves a playlist on a worker thread, keeping
 * one shared in-memory playlist in a static field. Progress is published as a status name written
 * to private SharedPreferences. onHandleIntent dispatches on the action: LOAD reads a file through
 * a PlaylistFile and checks its age, EXPAND builds a new playlist from four string-array resources
 * via a PlaylistExpander, and SAVE writes the current playlist out. Outcomes go out as broadcasts
 * carrying file name, playlist id or status extras. CANCEL is caught on the main thread in
 * onStartCommand, and the volatile fields carry that state to the worker.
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

public class Audio220880_PlaylistManager extends IntentService {

    /**
     * Shared by all instances and threads. A successful load or expand replaces it, and EXPAND and
     * SAVE read it as their input.
     */
    private static Playlist currentPlaylist;
    /**
     * Set by CANCEL on the main thread and read by the worker thread. Nothing resets it within an
     * instance.
     */
    private volatile boolean cancelled;
    /**
     * Holds the most recent file handle so that onStartCommand and onDestroy can mark it cancelled
     * while a read or write is running.
     */
    private volatile Playlist.PlaylistFile fileStore;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Mirrors the last value written by updateStatus, so broadcasts can include it without reading
     * preferences again.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the file opens without cancel or failure and is fresh enough;
     * otherwise it returns null and records the reason in status. Example: with maxAgeMillis of
     * 86400000 and a file stamped 90000000 ms ago, fileAgeMillis exceeds the limit, status becomes
     * STALE and nothing is read.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMillis) {
        Playlist playlist = null;
        fileStore = new Playlist.PlaylistFile();
        if (fileStore != null) {
            try {
                // The time is taken before open, so the age is measured against the moment the
                // load started rather than after file I/O.
                long systemTimeMillis = System.currentTimeMillis();
                fileStore.open(this, playlistFileName);
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long fileAgeMillis = systemTimeMillis - fileStore.timestamp;
                    // A zero or negative maxAgeMillis turns off the age check. A negative age,
                    // meaning the file timestamp is in the future, also counts as stale.
                    if (maxAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxAgeMillis)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileStore.readPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status stored by updateStatus. It returns UNKNOWN when no value has been written
     * yet.
     */
    static PlaylistStatus readStatus(ContextWrapper sharedPreferencesHolder) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences;
        sharedPreferences = sharedPreferencesHolder.getSharedPreferences("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty name. If either is missing, or save throws
     * IOException, control falls through to ERROR_SAVING and an error broadcast. On success it
     * returns early after the PLAYLIST_SAVED broadcast.
     */
    private void savePlaylist(Playlist playlist, String playlistFileName) {
        if (playlist != null && playlistFileName != null && !"".equals(playlistFileName)) {
            updateStatus(PlaylistStatus.SAVING);
            fileStore = new Playlist.PlaylistFile(playlist);
            if (fileStore == null) {
                return;
            }
            try {
                fileStore.save(this, playlistFileName);
                updateStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", playlistFileName);
                sendBroadcast(intent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFileName, null);
    }

    /**
     * commit writes synchronously, so the stored value is in place by the time this returns and
     * later broadcasts go out.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Either identifier may be null and is then left out of the intent. The status extra comes
     * from the field, so callers set status before calling this.
     */
    private void broadcastError(String playlistFileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.STATUS", status.name());
        if (playlistFileName != null) {
            intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", playlistFileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Reads the stored status each time. It reflects the last recorded step, not whether the
     * service is actually running.
     */
    static boolean isExpanding(ContextWrapper sharedPreferencesHolder) {
        return readStatus(sharedPreferencesHolder) == PlaylistStatus.EXPANDING;
    }

    /**
     * True only for LOADING or EXPANDING as last stored. A finished or failed step leaves a
     * different status.
     */
    static boolean isLoadingOrExpanding(ContextWrapper sharedPreferencesHolder) {
        PlaylistStatus status = readStatus(sharedPreferencesHolder);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * True only for SAVING or EXPANDING as last stored, using the same fresh read as the other
     * helpers.
     */
    static boolean isSavingOrExpanding(ContextWrapper sharedPreferencesHolder) {
        PlaylistStatus status = readStatus(sharedPreferencesHolder);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * IntentService needs a no-argument constructor here; the name passed up labels its worker
     * thread.
     */
    public Audio220880_PlaylistManager() {
        super("Audio220880_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A file being written during SAVING is left alone, so shutdown does not interrupt the
        // save. Otherwise an active read or write is flagged cancelled.
        if (status != PlaylistStatus.SAVING && fileStore != null) {
            if (fileStore.isReading() || fileStore.isWriting()) {
                fileStore.state = Playlist.PlaylistFile.FileState.CANCELLED;
            }
        }
        // An expander that is still running or pending is cancelled, so work from EXPAND does not
        // outlive the service.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName;
        Playlist playlist;
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD sets LOADING first so observers see progress. It then reports a loaded,
            // not-loaded, cancelled or error outcome.
            if("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.action.LOAD".equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                fileName = intent.getStringExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME");
                // The default age limit is one day: 24 * 60 * 60 * 1000 = 86400000 ms.
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                if (fileName != null && !"".equals(fileName)) {
                    playlist = loadPlaylist(fileName, maxAgeMillis);
                    // This is checked after loading because a CANCEL may arrive while loadPlaylist
                    // runs. The expander check also picks up a cancel left from an earlier EXPAND
                    // in this instance.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent intent1 = new Intent();
                            intent1.setAction("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is stored in the shared field before the broadcast, so
                            // receivers can fetch it with getCurrentPlaylist.
                            currentPlaylist = playlist;
                            intent1.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(intent1);
                        }
                    } else {
                        Intent intent1 = new Intent();
                        intent1.setAction("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intent1.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status set by loadPlaylist, such as STALE or NOT_FOUND, so
                        // receivers can tell why nothing loaded.
                        intent1.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.STATUS", status.name());
                        intent1.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(intent1);
                    }
                } else {
                    // An empty or missing file name skips loading and is reported as a loading
                    // error with whatever name was sent.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if ("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND works from whatever playlist is current. With none, it reports
                // ERROR_EXPANDING with no id.
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand != null) {
                    // The id is taken before expansion so that error broadcasts still name the
                    // playlist when the result is null.
                    String playlistId = playlistToExpand.id;
                    // The four resource ids select the string arrays that are passed to expand in
                    // this order: files, titles, descriptions, track types.
                    int filesResId = intent.getIntExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    fileName = intent.getStringExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME");
                    // Saving afterward needs both the flag and a file name that is not empty.
                    // savePlaylist rejects a null name on its own.
                    boolean performSave = !"".equals(fileName) && intent.getBooleanExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    playlist = null;
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.id);
                        return;
                    } else {
                        if (playlistToExpand != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // A local reference keeps the field setup and the expand call
                                    // on this one instance rather than re-reading the volatile
                                    // field.
                                    Playlist.PlaylistExpander currentExpander = expander;
                                    // Metadata is copied from the source playlist so the built
                                    // playlist keeps its description, album, author and artwork.
                                    currentExpander.description = playlistToExpand.description;
                                    currentExpander.album = playlistToExpand.album;
                                    currentExpander.author = playlistToExpand.author;
                                    currentExpander.artwork = playlistToExpand.artwork;
                                    playlist = currentExpander.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // A run cancelled during expand() is reported by the first check below
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent intent1 = new Intent();
                            intent1.setAction("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intent1.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before broadcasting,
                            // so the save below, or a later SAVE, writes the expanded version.
                            currentPlaylist = playlist;
                            intent1.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            sendBroadcast(intent1);
                        }
                        if (performSave) {
                            savePlaylist(playlist, fileName);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE persists whatever playlist is current. savePlaylist then sets its own
                // statuses.
                updateStatus(PlaylistStatus.SAVING);
                fileName = intent.getStringExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, fileName);
            }
            // CANCEL is handled in onStartCommand
        }
    }

    /**
     * Runs on the main thread before the intent is queued. This is how CANCEL reaches a job
     * already inside onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev681525.app699444.Audio220880.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag is set before the handles are cancelled, so the worker's post-load
                // check sees the cancel even if no handle exists yet.
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = Playlist.PlaylistFile.FileState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the service to stop, which leads to onDestroy and its own cancel
                // of any active file or expander work.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued. onHandleIntent matches no branch for
        // it, so it does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }

}
