/*
 * Runs playlist load, expand and save requests one at a time on the service's worker thread, and
 * publishes each outcome both as a broadcast and as a status string in private shared preferences.
 * Callers anywhere in the app read that status through the static getStatus helpers, and they read
 * the working playlist through the static currentPlaylist field, which loading and expanding
 * replace on success. A CANCEL request is acted on in onStartCommand on the main thread, before it
 * is queued. It flags the service and cancels whatever file loader or expander the worker is
 * using. The worker checks those objects after each step to report the cancellation. Because
 * broadcastError reports the current status field, every error path calls setStatus first.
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

public class Audio220839_PlaylistManager extends IntentService {

    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL in onStartCommand; stays true for the rest of this service instance's
     * life.
     */
    private volatile boolean cancelled;
    /**
     * Static so the result of one request outlives the service instance and is visible to other
     * components and to later requests.
     */
    private static Playlist currentPlaylist;
    /**
     * Replaced by each load or save and kept after it, so cancellation on the main thread reaches
     * whichever file operation ran last.
     */
    private volatile Playlist.PlaylistFile fileLoader;
    private volatile Playlist.PlaylistExpander expander;

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static void setCurrentPlaylist( Playlist playlist )
    {
        currentPlaylist = playlist;
    }

	/**
	 * Reads the persisted status rather than an instance field, so it works whether or not the
	 * service is running; it returns UNKNOWN when nothing has been stored yet. A stored name that
	 * is not a PlaylistStatus constant makes valueOf throw.
	 */
	static PlaylistStatus getStatus( ContextWrapper context )
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences( "com.mivorio.dev681525.app699444.Audio220839.PlaylistManager", Context.MODE_PRIVATE );
		if ( prefs != null && prefs.contains( "STATUS" ) )
		  status = PlaylistStatus.valueOf( prefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
		return status;
	}
	
	static boolean isExpanding( ContextWrapper context )
	{
		return ( getStatus( context ) == PlaylistStatus.EXPANDING );
	}
	
    static boolean isLoadingOrExpanding( ContextWrapper context )
    {
        PlaylistStatus status = getStatus( context );
        return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
    }

    static boolean isSavingOrExpanding( ContextWrapper context )
    {
        PlaylistStatus status = getStatus( context );
        return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
    }

	@Override
	public void onCreate()
	{
        super.onCreate();
    }
	
    @Override
    public void onDestroy()
    {
        // A save in progress is left to finish when the service is destroyed; only reads and other
        // writes are marked cancelled.
        if ( status != PlaylistStatus.SAVING ) {
            if ( fileLoader != null && ( fileLoader.isReading() || fileLoader.isWriting() ) )
                fileLoader.state = Playlist.PlaylistFile.FileState.CANCELLED;
        }
        if ( expander != null && ( expander.isPending() || expander.isRunning() ) )
            expander.cancel();
        super.onDestroy();
    }

    public Audio220839_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super( "Audio220839_PlaylistManager" );
    }

    @Override
    protected void onHandleIntent( Intent intent )
    {
        if ( intent != null ) {
            final String action = intent.getAction();
            if ( "com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.action.LOAD".equals( action ) ) {
                setStatus( PlaylistStatus.LOADING );
                Playlist playlist = null;
                final String fileName = intent.getStringExtra( "com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME" );
				// defaults to one day
				final long maxAge = intent.getLongExtra( "com.mivorio.dev681525.app699444.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L );
                if ( fileName == null || "".equals( fileName ) ) {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( fileName, null );
				} else {
                    playlist = loadPlaylist( fileName, maxAge );
					// Any of the three cancel signals wins over the result, so a playlist that
					// finished reading after a cancel is dropped and currentPlaylist keeps its old
					// value.
					if ( cancelled || fileLoader != null && fileLoader.isCancelled() || expander != null && expander.isCancelled() )
					{
					    setStatus( PlaylistStatus.CANCELLED_LOADING );
					    broadcastError( fileName, null );
					} else {
						// A null playlist here means loadPlaylist set a non-fresh status, or the
						// read returned null after FRESH was set.
						if ( playlist != null ) {
						    setCurrentPlaylist( playlist );
						    final Intent loadedIntent = new Intent();
						    loadedIntent.setAction( "com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.broadcast.PLAYLIST_LOADED" );
						    loadedIntent.addCategory( Intent.CATEGORY_DEFAULT );
						    loadedIntent.putExtra( "com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", fileName );
						    sendBroadcast( loadedIntent );
						} else {
							final Intent notloadedIntent = new Intent();
							notloadedIntent.setAction( "com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
							notloadedIntent.addCategory( Intent.CATEGORY_DEFAULT );
							// Carries the status loadPlaylist left behind: STALE, NOT_FOUND or
							// ERROR_LOADING.
							notloadedIntent.putExtra( "com.mivorio.dev681525.app699444.PlaylistManager.extra.STATUS", status.name() );
							notloadedIntent.putExtra( "com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", fileName );
							sendBroadcast( notloadedIntent );
						}
					}
                }
            } else if ( "com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.action.EXPAND".equals( action ) ) {
                setStatus( PlaylistStatus.EXPANDING );
                Playlist playlist = getCurrentPlaylist();
                boolean expand = ( playlist != null );
                if ( expand ) {
                    final String pid = playlist.id;
                    // Each resource id defaults to 0 when the extra is absent and is passed as is
                    // to getStringArray.
                    final int filesres = intent.getIntExtra( "com.mivorio.dev681525.app699444.PlaylistManager.extra.FILES_RES_ID", 0 );
                    final int titlesres = intent.getIntExtra( "com.mivorio.dev681525.app699444.PlaylistManager.extra.TITLES_RES_ID", 0 );
                    final int descsres = intent.getIntExtra( "com.mivorio.dev681525.app699444.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
                    final int typesres = intent.getIntExtra( "com.mivorio.dev681525.app699444.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
                    final String fileName = intent.getStringExtra( "com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME" );
                    // An empty file name turns saving off; a null one keeps the extra's value, and
                    // savePlaylist then rejects the name and reports ERROR_SAVING.
                    final boolean save_after = "".equals( fileName ) ? false : intent.getBooleanExtra( "com.mivorio.dev681525.app699444.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false );
                    // The flag is set by onStartCommand on the main thread and is never reset for
                    // this instance. A request that finds it set is reported once, here.
                    if ( cancelled ) {
                        expand = false;
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, pid );
                        playlist = null;
                        return;
                    }
                    if ( expand ) {
                        final Resources resources = getResources();
                        if ( resources != null ) {
                            // Stored in the field before expanding, so a CANCEL arriving during
                            // expand can call cancel on this instance.
                            expander = new Playlist.PlaylistExpander( playlist.id, playlist.title );
                            if ( expander != null ) {
                                final String[] file_array = resources.getStringArray( filesres );
                                final String[] name_array = resources.getStringArray( titlesres );    // name
                                final String[] description_array = resources.getStringArray( descsres );    // description
                                final String[] artist_array = resources.getStringArray( typesres );
                                // The expanded playlist inherits the current playlist's metadata;
                                // only the tracks come from the resource arrays.
                                expander.author = playlist.author;
                                expander.description = playlist.description;
                                expander.album = playlist.album;
                                expander.artwork = playlist.artwork;

                                // The four arrays are passed in the order files, titles,
                                // descriptions, track types.
                                playlist = expander.expand( file_array, name_array, description_array, artist_array ).build();
                            } else
                                playlist = null;
                        } else
                            playlist = null;
                    }

                    // Checked before the result, so a cancelled expansion is reported as cancelled
                    // even if build returned a playlist.
                    if ( expander != null && expander.isCancelled() ) {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, pid );
                    } else if ( playlist != null ) {
                        setStatus( PlaylistStatus.EXPANDED );
                        setCurrentPlaylist( playlist );
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction( "com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
                        broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
                        broadcastIntent.putExtra( "com.mivorio.dev681525.app699444.PlaylistManager.extra.PLAYLIST_ID", playlist.id );
                        sendBroadcast( broadcastIntent );
                        // The EXPANDED broadcast goes out first; the save that follows moves the
                        // status on to SAVING and then to SAVED or ERROR_SAVING.
                        if ( save_after )
                        {
                            savePlaylist( playlist, fileName );
                        }
                    } else {
                        setStatus( PlaylistStatus.ERROR_EXPANDING );
                        broadcastError( null, pid );
                    }
                } else {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, null );
                }
            } else if ( "com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.action.SAVE".equals( action ) ) {
                setStatus( PlaylistStatus.SAVING );
                // Status is set here and again inside savePlaylist; with no current playlist or no
                // file name the save fails and is reported as ERROR_SAVING.
                savePlaylist( getCurrentPlaylist(), intent.getStringExtra( "com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME" ) );
            } else if ( "com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.action.CANCEL".equals( action ) ) {
                // The empty branch lets the queued CANCEL intent be consumed without side effects.
                ; // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        if ( intent != null ) {
            final String action = intent.getAction();
            if ( "com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.action.CANCEL".equals( action ) ) {
                cancelled = true;
                if ( fileLoader != null )
                    fileLoader.state = Playlist.PlaylistFile.FileState.CANCELLED;
                if ( expander != null )
                    expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand( intent, flags, startId );
    }

    private Playlist loadPlaylist( String fileName, long maxAge )
    {
        Playlist playlist = null;
        fileLoader = new Playlist.PlaylistFile();
        if ( fileLoader != null ) {
            try {
                // The time is taken before opening, so a slow open does not add to the measured
                // age.
                final long now = System.currentTimeMillis();
                fileLoader.open( this, fileName );
                // On cancel, or on failure without an exception, the status is ERROR_LOADING and
                // null is returned; the caller reports a cancel as CANCELLED_LOADING.
                if ( !fileLoader.isCancelled() && !fileLoader.isFailed() ) {
                    final long age = ( now - fileLoader.timestamp );
                    // With maxAge 86400000 and a file stamped 1000 ms before now, age is 1000 and
                    // the file is read; at 90000000 ms old it is STALE. A timestamp in the future
                    // gives a negative age and counts as STALE. A maxAge of zero or less accepts
                    // any age.
                    if ( maxAge <= 0 || ( age >= 0 && age <= maxAge ) ) {
                        playlist = fileLoader.readPlaylist( this );
                        // FRESH is set after the read, so a read that throws leaves the status at
                        // LOADING until a catch sets NOT_FOUND or ERROR_LOADING.
                        setStatus( PlaylistStatus.FRESH );
                    } else
                        setStatus( PlaylistStatus.STALE );
                } else
                    setStatus( PlaylistStatus.ERROR_LOADING );
            } catch ( FileNotFoundException exception ) {
                setStatus( PlaylistStatus.NOT_FOUND );
            } catch ( IOException exception ) {
                exception.printStackTrace();
                setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }
        return playlist;
    }

    private void savePlaylist( Playlist playlist, String fileName )
    {
        boolean saved = false;

        // The do-while(false) is a block that break can leave early, so every failed check drops
        // through to the shared error reporting below.
        do {
            if ( playlist == null || fileName == null || ( fileName != null && "".equals( fileName ) ) )
                break;

            setStatus( PlaylistStatus.SAVING );

            fileLoader = new Playlist.PlaylistFile( playlist );

            if ( fileLoader == null )
                return;

            try {
                fileLoader.save( this, fileName );
                // saved becomes true only when save returns without throwing; an IOException skips
                // the rest of the try and leaves it false.
                saved = true;
                setStatus( PlaylistStatus.SAVED );
                final Intent savedIntent = new Intent();
                savedIntent.setAction( "com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.broadcast.PLAYLIST_SAVED" );
                savedIntent.addCategory( Intent.CATEGORY_DEFAULT );
                savedIntent.putExtra( "com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", fileName );
                sendBroadcast( savedIntent );
            } catch ( IOException exception ) {
                exception.printStackTrace();
            }
        } while ( false );

        // Both a rejected argument and a failed write end here with ERROR_SAVING and an ERROR
        // broadcast carrying the file name when there is one.
        if ( !saved ) {
            setStatus( PlaylistStatus.ERROR_SAVING );
            broadcastError( fileName, null );
        }
    }

    private void setStatus( PlaylistStatus status )
    {
        // The field is set before the preferences write, so broadcastError, which reads the field,
        // reports the new status.
        this.status = status;

        SharedPreferences prefs = getSharedPreferences( "com.mivorio.dev681525.app699444.Audio220839.PlaylistManager", Context.MODE_PRIVATE );
        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null ) {
                editor.putString( "STATUS", status.name() );
                // commit writes synchronously, so the status is stored before the broadcast that
                // follows and getStatus callers cannot see an older value once they have received
                // it. It blocks the worker thread, not the main thread.
                editor.commit();
            }
        }
    }

    private void broadcastError( String fileName, String pid )
    {
        final Intent errorIntent = new Intent();
        errorIntent.setAction( "com.mivorio.dev681525.app699444.Audio220839.PlaylistManager.broadcast.ERROR" );
        errorIntent.addCategory( Intent.CATEGORY_DEFAULT );
        // Takes the status from the field, so each caller must call setStatus before this method.
        errorIntent.putExtra( "com.mivorio.dev681525.app699444.PlaylistManager.extra.STATUS", status.name() );
        // A null file name or playlist id is left out, so receivers find the extra missing rather
        // than null.
        if ( fileName != null )
            errorIntent.putExtra( "com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", fileName );
        if ( pid != null )
            errorIntent.putExtra( "com.mivorio.dev681525.app699444.PlaylistManager.extra.PLAYLIST_ID", pid );
        sendBroadcast( errorIntent );
    }
}
