/*
 * Drives an audio player screen. It binds to a playback service and a cache service, listens for
 * their local broadcasts and for playlist-manager broadcasts, and mirrors the player state into a
 * seek bar, time labels, play/pause buttons and a track list. The playlist is either built at once
 * from resource arrays or loaded and expanded by a playlist-manager service. That service's
 * broadcasts replace the playlist field, hand the new list to the playback service and refresh the
 * list adapter. Binding and receiver registration happen in onStart and are undone in onStop, so
 * service and view references are only meaningful between those calls. Shuffle and repeat modes
 * persist in shared preferences and are applied to both the local and the service playlist.
 */
package com.mivorio.dev681525.app699444;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Implements the click listener for the player controls and the adapter's selection and
 * context-menu callbacks, so the list adapter calls back into onTrackSelected and
 * onCreateTrackContextMenu on this activity.
 */
public class Audio220868 extends MivorioActivity
  implements View.OnClickListener, TrackListAdapter.TrackSelectListener, TrackListAdapter.TrackContextMenuListener {
  
  /**
   * Set when the cache service connects. The download, toggle and delete menu actions fall back to
   * sending intents to AudioCacheService while it is still null.
   */
  private AudioCacheService cacheService;
  /**
   * Assigned from bindService's return value in onStart, before the connection arrives, and set
   * true again on connect. onStop unbinds only while it is true.
   */
  private boolean cacheServiceBound;

  /**
   * Flipped on each blink tick; the tick shows the current-time label when it is true and hides it
   * when it is false.
   */
  private boolean blinkVisible = false;
  /**
   * Created during construction on the main thread, so runnables posted here from task callbacks
   * run on the UI thread.
   */
  private final Handler handler = new Handler();

  /**
   * Taken from the binder in onServiceConnected and cleared in onDestroy. Clicks and broadcasts
   * can arrive before the connection, which is why the handlers test it for null.
   */
  private AudioService audioService;
  private AudioServiceReceiver audioServiceReceiver;
  /**
   * True only between onServiceConnected and either onServiceDisconnected or onStop.
   */
  private boolean serviceBound = false;
  private boolean serviceBindRequested = false;

  private SetRingtoneReceiver setRingtoneReceiver;

  private PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * Looked up lazily by setTrackTitle. playTrackAt and onStop reset it to null, and updatePlayerUi
   * pushes the service's title only while it is null.
   */
  private TextView trackTitleView;
  private TextView currentTimeView;
  private TextView totalTimeView;
  private SeekBar seekBar;
  private ImageButton playButton;
  private ImageButton pauseButton;

  /**
   * Muted swatch color from the toolbar, used as the background of the music controls.
   */
  private int toolbarColor;
  
  /**
   * When true, the next service connection or adapter refresh may start track 0, after which the
   * flag is cleared. onCreate sets it false.
   */
  private boolean refreshOnResume;
  /**
   * True when the resource arrays list track files. In that case the manager service loads,
   * expands and saves the playlist, onStop saves it and onRestart reloads or re-expands it.
   */
  private boolean playlistExpandable;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item. It is saved across recreation and
   * set on a fresh start from playlistExpandable.
   */
  private boolean needRefreshAction;
  
  /**
   * Named preference file holding the shuffle and repeat modes. It is separate from
   * getPreferences, which holds the list scroll position and the player state.
   */
  private static final String SHARED_PREFS_NAME = "com.mivorio.dev681525.app699444.AudioActivity";

  private static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";
  private static final String REPEAT_MODE_PREF = "REPEAT_MODE";

  /**
   * Key for the first fully visible row. savePlaylistState writes it and refreshPlaylistAdapter
   * reads it back to restore the scroll.
   */
  static final String LIST_INDEX_KEY = "listIndex";
  private static final String PLAYER_STATE_KEY = "playerState";
  private static final String CURRENT_TRACK_KEY = "currentTrack";
  /**
   * Keys for the instance-state bundle that onSaveInstanceState writes and onCreate reads back.
   */
  private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
  private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
  private static final String LAST_BAD7_HTML_KEY = "LastBad7Html";

  private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
  private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
  private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
  private static final String STATUS_TEXT_KEY = "StatusText";

  /**
   * Used as the playlistId in both expander paths, the direct resource build in onCreate and
   * expandPlaylist.
   */
  private static final String STORAGE_KEY = "Audio220868/playlist_699444_681525_220868";
  /**
   * File name the manager service loads from and saves to. It is passed in every load, save and
   * expand intent sent from here.
   */
  private static final String PLAYLIST_FILENAME = "Audio220868_playlist.json";
  /**
   * 24 × 60 × 60 × 1000 = 86400000 ms. It is passed as the maximum playlist age on a normal create
   * and on restart.
   */
  private static final long EXPIRE_AFTER_ONE_DAY = 86400000L;

  /**
   * -1 means unset. onCreate fills it with the accent color, and the share fallback passes it to
   * AppInfo.getAppName.
   */
  int themeColor = -1;

  /**
   * The list shown in the RecyclerView. Manager broadcasts replace it, and onServiceConnected
   * swaps in the service's own instance when the two are the same playlist.
   */
  private Playlist playlist;
  private AudioCacheData cacheSessionData;
  /**
   * Re-read from PodcastPreferences on every onStart.
   */
  private PlayerType streamType = PlayerType.STREAM;
  
  private static boolean defaultEnabled = true;
  /**
   * Shared by all instances; isParentReachable asks it whether a parent screen can be reached.
   */
  private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();
  

  /**
   * Reused by showToast, so each shuffle or repeat change updates and re-shows this one toast
   * instead of creating another.
   */
  private Toast toast = null;
  /**
   * Starts equal to inactiveColor; applyThemeColors recomputes both before the controls and
   * indicators are tinted.
   */
  private int activeColor = 0xDFFFFFFF;
  private int inactiveColor = activeColor;
  /**
   * Remembers which sound type (1 ringtone, 2 notification, 3 alarm) a permission flow is for,
   * across the settings screen and the permission prompt. -1 means none is pending, and each way
   * the flow ends resets it.
   */
  private int pendingRequestCode = -1;
  /**
   * Row whose item becomes the sound once the permissions are granted. It is paired with
   * pendingRequestCode and reset alongside it.
   */
  private int pendingPosition = -1;
  /**
   * Set true in onRetainCustomNonConfigurationInstance and false in onPause.
   */
  private boolean retainedForConfigChange;
  /**
   * Last text given to setTrackTitle. It is saved and restored so the title survives recreation,
   * and it is compared with the no-track string to decide whether a stop blanks the title.
   */
  private String statusText;

  //------------------------- context

  private boolean ringtoneMenuEnabled = true;
  /**
   * Each flag gates both adding its context-menu entry and acting on it in onContextItemSelected.
   * shareOptionEnabled instead gates the share item of the options menu.
   */
  private boolean notificationMenuEnabled = true;
  private boolean alarmMenuEnabled = true;
  private boolean shareMenuEnabled = true;
  private boolean shareOptionEnabled = true;

  //------------------------- track info

  private static final int TRACK_INFO_DLG = 2;
  /**
   * Managed dialog ids for showDialog, onCreateDialog and onPrepareDialog. The info dialog shows
   * the result, and the getting dialog shows a spinner while the lookup runs.
   */
  private static final int GETTING_TRACK_INFO_DLG = 3;
  
  /**
   * Scroll offset of the info dialog. It is saved with the state so a recreated dialog scrolls
   * back to the same place.
   */
  int trackInfoScrollY;
  /**
   * Inflated once per dialog creation in onCreateDialog and filled by onPrepareDialog.
   */
  private View trackInfoView;
  /**
   * Fields filled by showTrackInfo and rendered by onPrepareDialog; a null or empty field hides
   * its whole section.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * The running lookup. It is cancelled in onDestroy or when the spinner dialog is cancelled, and
   * cleared by endTrackInfoLookup.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Item being looked up. It is saved as a parcelable, and its presence after a restore makes
   * onCreate load the playlist with a maximum age of 0.
   */
  AudioItem trackInfoItem;
  /**
   * True from showTrackInfo until the info dialog is confirmed or cancelled. A restored true value
   * also makes onCreate load the playlist with a maximum age of 0.
   */
  boolean showingTrackInfo;
  /**
   * Compared with a live item's url in hasNewHtml; an equal url skips the metadata fetch. It is
   * saved and restored with the instance state.
   */
  volatile String lastBadHtml;

  //------------------------- list items
  
  protected RecyclerView recyclerView;
  /**
   * Created in onCreate. savePlaylistState reads the first visible row from it and
   * refreshPlaylistAdapter scrolls it.
   */
  protected LinearLayoutManager layoutManager;

  //------------------------- options menu

  private MenuItem refreshMenuItem;
  /**
   * Remembers a spinner request made before the refresh menu item exists. onCreateOptionsMenu
   * replays it, and it is saved across recreation.
   */
  private boolean startProgressWhenReady;

  /**
   * Display rotation captured in onCreate.
   */
  private int lastRotation = -1;

  /**
   * Started on each cache-service connection and cancelled in onStop.
   */
  CacheSyncTask cacheSyncTask;

  //------------------------- service connections

  private ServiceConnection audioServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      // Pulls the service out of the binder. The UI is refreshed straight away so the seek bar and
      // buttons match the service before the playlists are reconciled.
      audioService = (AudioService) ((ServiceBinder) binder).service.get();
      serviceBound = true;
      updatePlayerUi();
      // A connection made while paused starts the blink timer.
      if (audioService.getState() == AudioService.PlaybackState.Paused) {
        if (blinkTimer != null) {
          blinkTimer.start();
        }
      }
      // Reconciles the two playlists. If the service already holds a non-empty list that is the
      // same playlist, the activity adopts the service's instance. Otherwise the activity's list
      // is pushed to the service with auto-play off.
      if (playlist != null && audioService != null) {
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null && servicePlaylist.size() != 0) {
          // Adopting the service's object means later cursor moves in this activity act on the
          // very list the service plays.
          if (playlist.isSameAs(servicePlaylist)) {
            playlist = servicePlaylist;
            audioService.startPosition = 0;
            audioService.setAutoPlay(false);
            TrackListAdapter adapter = (TrackListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        }
        else {
          audioService.setPlaylist(playlist);
          audioService.startPosition = 0;
          audioService.setAutoPlay(false);
        }
        // One-shot: track 0 starts once and the flag is cleared.
        if (refreshOnResume) {
          playTrackAt(0);
          refreshOnResume = false;
        }
      }
      // Indicators are refreshed after the connection because getShuffleMode and getRepeatMode can
      // fall back to the service when no preferences are available.
      updateShuffleIndicator(getShuffleMode());
      updateRepeatIndicator(getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Only the flag changes; audioService keeps its last reference until onDestroy.
      serviceBound = false;
    }
  };

  /**
   * On connect it selects this screen's cache file and starts a fresh sync task; on disconnect it
   * clears the bound flag and the session data.
   */
  private ServiceConnection cacheServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      cacheService = (AudioCacheService) ((ServiceBinder) binder).service.get();
      cacheServiceBound = true;
      // Selecting the cache has to come before the sync task starts, because the task queries the
      // service for this screen's records.
      cacheService.selectCache("Audio220868_cache.dat");
      cacheSyncTask = new CacheSyncTask();
      // The activity is set before execute because doInBackground reads every field through it.
      cacheSyncTask.activity = Audio220868.this;
      cacheSyncTask.execute();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      cacheServiceBound = false;
      cacheSessionData = null;
    }
  };

  // Blinks the current time while playback is paused.
  private RepeatingTimer blinkTimer = new RepeatingTimer(new Runnable() {
    @Override
    public void run() {
      // Each tick flips visibility, so two ticks make one on/off cycle. The tick spacing is up to
      // RepeatingTimer.
      if (currentTimeView != null) {
        if (blinkVisible) {
          currentTimeView.setVisibility(View.VISIBLE);
        }
        else {
          currentTimeView.setVisibility(View.INVISIBLE);
        }
        blinkVisible = !blinkVisible;
      }
    }
  });

  /**
   * Copies the service position into the seek bar and the current-time label.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if (audioService != null) {
        if (seekBar != null) {
          int position = audioService.getPosition();
          // The -1 branch treats -1 from getPosition as no position and shows 0:00.
          if (position != -1) {
            seekBar.setProgress(position);
            setCurrentTimeText(formatTime(position));
          }
          else {
            seekBar.setProgress(position);
            setCurrentTimeText("0:00");
          }
          
          // Reposts itself every 1000 ms only while the service is playing, so the loop ends on
          // its own after a pause or stop. updatePlayerUi and the Playing broadcast start it
          // again.
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        }
      }
    }
  };
  
  //------------------------- timing and time formatting
  
  private static String formatTime(int milliSecs) {
    return TimeFormatter.format(milliSecs);
  }
  
  /**
   * Lowercases "Audio" and appends "_event", giving "audio_event".
   */
  private static String getAudioEventName() {
    return "Audio".toLowerCase() + "_event";
  }
  
  /**
   * Maps a RingtoneManager type to its display label for toasts. Any other value throws
   * IllegalArgumentException, so callers pass only the ringtone, notification or alarm constants.
   */
  private String getRingtoneTypeName(int type) {
    String result;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        result = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        result = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        result = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    
    return result;
  }

  /**
   * Builds share text as "title (artist, album, year)", skipping parts that are absent and
   * appending the uri when the item shows it. Example: title "Song", empty artist, album "A" and
   * year "1999" give "Song (A, 1999)". The result always passes through the listening_to format,
   * even for a null item where the inner text stays empty.
   */
  private String describeTrack(AudioItem atrack) {
    String result = "";
    
    if (atrack != null) {
      String title = atrack.title;
      if (title != null && title.length() > 0) {
        result = title;
        
        String artist = atrack.artist;
        String album = atrack.album;
        String year = atrack.year;
        
        boolean haveArtist = (artist != null && artist.length() > 0);
        boolean haveAlbum = (album != null && album.length() > 0);
        boolean haveYear = (year != null && year.length() > 0);
        
        // Parentheses are added only when at least one of artist, album or year is non-empty.
        // Commas separate only the parts that are present.
        if (haveArtist || haveAlbum || haveYear) {
          result += " (";
          
          if (haveArtist) {
            result += artist;
            if (haveAlbum) {
              result += ", " + album;
            }
            if (haveYear) {
              result += ", " + year;
            }
          }
          else if (haveAlbum) {
            result += album;
            if (haveYear) {
              result += ", " + year;
            }
          }
          else if (haveYear) {
            result += year;
          }
          result += ")";
        }
        
        // showsUri decides whether the address follows after a space.
        if (atrack.showsUri()) {
          if (result.length() > 0) {
            result += " ";
          }
          
          result += atrack.uri;
        }
      }
      else {
        // Without a title the uri stands alone, and a null or empty uri becomes the empty string.
        result = atrack.uri;
        if (result == null || result.length() <= 0) {
          result = "";
        }
        else {
          result = atrack.uri;
        }
      }
    }
    
    return getString(R.string.listening_to, result);
  }

  //------------------------- share
  
  private boolean canWriteSettings() {
    // Before API 23 (M), writing system settings needs no runtime grant, so only newer versions
    // consult Settings.System.canWrite.
    return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this));
  }
  
  /**
   * First step when the write-settings grant is missing. It stores the pending request, and on OK
   * opens the system write-settings screen for this package with request code 50, which
   * onActivityResult handles. Cancel, the negative button and back all drop the pending pair.
   */
  private void requestWriteSettingsPermission(int requestCode, int position) {
    pendingRequestCode = requestCode;
    pendingPosition = position;
    
    showConfirmDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                Uri uri = Uri.parse("package:com.mivorio.dev681525.app699444");
                intent.setData(uri);
                startActivityForResult(intent, 50);
                break;
              case DialogInterface.BUTTON_NEGATIVE:
              default:
                pendingRequestCode = -1;
                pendingPosition = -1;
                break;
            }
          }
        }, new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            pendingRequestCode = -1;
            pendingPosition = -1;
          }
        }
    );
  }
  
  /**
   * Storage step of setting a sound. With WRITE_EXTERNAL_STORAGE already granted it calls
   * setAsRingtone at once, mapping codes 1, 2 and 3 to ringtone, notification and alarm. Otherwise
   * it requests the permission, first showing an explanation dialog when the system says a
   * rationale is due. The grant comes back in onRequestPermissionsResult with the same code.
   */
  private void handleStoragePermission(int requestCode, int position) {
    pendingRequestCode = requestCode;
    pendingPosition = position;
    
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showConfirmDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    // Reads pendingRequestCode because the dialog callback runs later; the field
                    // still holds the code stored above.
                    ActivityCompat.requestPermissions(Audio220868.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                    break;
                  case DialogInterface.BUTTON_NEGATIVE:
                  default:
                    pendingRequestCode = -1;
                    pendingPosition = -1;
                    break;
                }
              }
            }, new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingPosition = -1;
              }
            }
        );
      }
      else {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
      }
    }
    else {
      int type;
      switch (requestCode) {
        case 1: {
          type = RingtoneManager.TYPE_RINGTONE;
          setAsRingtone(position, type);
        }
        break;
        case 2: {
          type = RingtoneManager.TYPE_NOTIFICATION;
          setAsRingtone(position, type);
        }
        break;
        case 3: {
          type = RingtoneManager.TYPE_ALARM;
          setAsRingtone(position, type);
        }
        break;
      }
      // Cleared here after the direct call; the asynchronous branches clear the pair in their own
      // callbacks.
      pendingRequestCode = -1;
      pendingPosition = -1;
    }
  }
  
  /**
   * OK and Cancel share one listener, which tells them apart through the which argument.
   * Dismissing the dialog by other means goes to the cancel listener.
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                 DialogInterface.OnCancelListener onCancelListener) {
    new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, listener)
        .setNegativeButton(android.R.string.cancel, listener)
        .setOnCancelListener(onCancelListener)
        .create()
        .show();
  }

  /**
   * Checks in order that external storage is mounted, a playlist exists, the row holds an item,
   * the item is not a live stream, and, for ringtones only, the device has a phone radio. Each
   * failure shows its own toast. On success it starts SetRingtoneService with the item, the
   * playlist folder and the type.
   */
  private void setAsRingtone(int position, int type) {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (playlist != null) {
        // An out-of-range position yields no item and leads to the could-not-get-item toast.
        AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
        if (audioItem != null) {
          if (audioItem.source.isLive()) {
            Toast toast;
            toast = Toast.makeText(this,
                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG);
            toast.show();
          }
          else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
            toast.show();
          }
          else {
            // The result comes back as a RINGTONE_SET or ERROR broadcast to SetRingtoneReceiver.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev681525.app699444.SetRingtoneService.AUDIO_ITEM", audioItem);
            intent.putExtra("com.mivorio.dev681525.app699444.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            intent.putExtra("com.mivorio.dev681525.app699444.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
        }
        else {
          Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
          toast.show();
        }
      }
      else {
        Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
        toast.show();
      }
    }
    else {
      Toast toast = Toast.makeText(this,
          getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG);
      toast.show();
    }
  }

  /**
   * Finishes the storage-permission request for codes 1 to 3. It sets the sound at the remembered
   * row only when the first result is granted, and sends other codes to the superclass. The
   * pending pair is cleared in every case, so a denial leaves nothing pending.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 1: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
        }
      }
      break;
      case 2: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
        }
      }
      break;
      case 3: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
        }
      }
      break;
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
      break;
    }
    pendingRequestCode = -1;
    pendingPosition = -1;
  }

  /**
   * Request 50 is the return from the write-settings screen. If the grant now holds and a request
   * is pending, the flow continues to the storage-permission step; otherwise the pending pair is
   * dropped. Every result still reaches the superclass.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 50) {
      if (canWriteSettings()) {
        if (pendingRequestCode != -1 && pendingPosition != -1) {
          handleStoragePermission(pendingRequestCode, pendingPosition);
        }
      }
      else {
        pendingRequestCode = -1;
        pendingPosition = -1;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  //------------------------- track select

  @Override
  public void onTrackSelected(int position) {
    // Negative positions are ignored.
    if (position >= 0) {
      playTrackAt(position);
      
      getAudioEventName();
      getActivityTitleForAnalytics();
    }
  }

  /**
   * Moves the playlist cursor first. Then, if the adapter has an item at that row and the service
   * is connected, it hands the playlist to the service and starts it with the play action and
   * TRACK_INDEX. With no service nothing plays, but the cursor has already moved.
   */
  private void playTrackAt(int position) {
    
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    
    AudioItem audioItem = null;
    TrackListAdapter adapter = (TrackListAdapter)recyclerView.getAdapter();
    if (adapter != null) {
      audioItem = (AudioItem) adapter.getItem(position);
    }
    
    if (audioItem != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.startPosition = 0;
      audioService.setAutoPlay(false);
      
      // Starting the service with an intent, besides binding, keeps it running after onStop
      // unbinds.
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.mivorio.dev681525.app699444.extra.TRACK_INDEX", position);
      
      startService(intent);
      
      // Clearing the cached view makes the next updatePlayerUi take the title from the service.
      trackTitleView = null;
      // When not yet connected, it binds with the same play intent, and the connection callback
      // refreshes the UI. Otherwise the UI is refreshed now.
      if (!serviceBound) {
        serviceBindRequested = true;
        bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
      }
      else {
        updatePlayerUi();
      }
    }
  }
  
  //------------------------- context menu

  @Override
  public void onCreateTrackContextMenu(ContextMenu menu, int position) {
    // Each entry carries the row position as its item id and the action as its group id, and
    // onContextItemSelected dispatches on that pair. An invalid row gets no entries at all.
    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem atrack = playlist.getItem(position);
      
      if (atrack != null) {
        menu.setHeaderTitle(atrack.title);
        
        // The track-info entry is offered only when the row actually holds an item.
        menu.add(AUDIO_TRACK_INFO_GROUP_ID, position, 0, R.string.audio_context_menu_track_info);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      
      // The ringtone entry also needs a phone radio, matching the refusal in setAsRingtone.
      if (ringtoneMenuEnabled && hasTelephony()) {
        menu.add(AUDIO_RINGTONE_GROUP_ID, position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationMenuEnabled) {
        menu.add(AUDIO_NOTIFICATION_SOUND_GROUP_ID, position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmMenuEnabled) {
        menu.add(AUDIO_ALARM_SOUND_GROUP_ID, position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareMenuEnabled) {
        menu.add(AUDIO_SHARE_GROUP_ID, position, 0, R.string.audio_context_menu_share);
      }
    }
  }
  
  /**
   * Group ids name the action while the item id carries the row. onCreateTrackContextMenu adds
   * only groups 1 to 4 and 6; onContextItemSelected also handles the others.
   */
  private static final int AUDIO_RINGTONE_GROUP_ID = 1;
  private static final int AUDIO_NOTIFICATION_SOUND_GROUP_ID = 2;
  private static final int AUDIO_ALARM_SOUND_GROUP_ID = 3;
  private static final int AUDIO_SHARE_GROUP_ID = 4;
  private static final int AUDIO_TRACK_INFO_GROUP_ID = 6;
  private static final int AUDIO_TRACK_CACHE_DOWNLOAD_GROUP_ID = 11;
  private static final int AUDIO_TRACK_CACHE_TOGGLE_GROUP_ID = 12;
  private static final int AUDIO_TRACK_CACHE_CANCEL_GROUP_ID = 13;
  private static final int AUDIO_TRACK_PLAY_GROUP_ID = 14;
  private static final int AUDIO_TRACK_RESUME_GROUP_ID = 15;
  private static final int AUDIO_TRACK_PAUSE_GROUP_ID = 16;
  private static final int AUDIO_TRACK_STOP_GROUP_ID = 17;
  private static final int AUDIO_TRACK_CLEAR_PROGRESS_GROUP_ID = 18;
  private static final int AUDIO_TRACK_DELETE_GROUP_ID = 19;
  
  /**
   * Dispatches on the group id with the item id as the row. Item id -1 and unknown groups fall
   * through to the superclass. Recognised groups report themselves handled even when an enable
   * flag or a missing playlist stops the action.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean shouldBeReselected = false;
    
    int itemId = item.getItemId();
    if (itemId != -1) {
      shouldBeReselected = true;
      switch (item.getGroupId()) {
        case AUDIO_RINGTONE_GROUP_ID: {
          // Ringtone chain: the write-settings grant first (request code 1), then the storage
          // permission, then setAsRingtone. Notification and alarm follow the same path with codes
          // 2 and 3.
          if (ringtoneMenuEnabled) {
            if (canWriteSettings()) {
              handleStoragePermission(1, itemId);
            }
            else {
              requestWriteSettingsPermission(1, itemId);
            }
          }
        }
        break;
        case AUDIO_NOTIFICATION_SOUND_GROUP_ID: {
          if (notificationMenuEnabled) {
            if (canWriteSettings()) {
              handleStoragePermission(2, itemId);
            }
            else {
              requestWriteSettingsPermission(2, itemId);
            }
          }
        }
        break;
        case AUDIO_ALARM_SOUND_GROUP_ID: {
          if (alarmMenuEnabled) {
            if (canWriteSettings()) {
              handleStoragePermission(3, itemId);
            }
            else {
              requestWriteSettingsPermission(3, itemId);
            }
          }
        }
        break;
        case AUDIO_SHARE_GROUP_ID: {
          if (shareMenuEnabled) {
            Intent intent = null;
  
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(itemId);
              if (audioItem != null) {
                String message = describeTrack(audioItem);
                
                // An empty description falls back to the listening_to text with the app name.
                if (message.length() == 0) {
                  message = getString(R.string.listening_to,
                      AppInfo.getAppName(this, themeColor));
                }
  
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
              }
              else {
                Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                toast.show();
              }
            }
            else {
              Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
              toast.show();
            }
            
            if (intent != null) {
              startActivity(intent);
            }
          }
        }
        break;
        case AUDIO_TRACK_INFO_GROUP_ID: {
          if (playlist != null) {
            AudioItem atrack = playlist.getItem(itemId);
            if (atrack != null) {
              atrack.source.isLive();
              // showDialog triggers onPrepareDialog, which starts the lookup for trackInfoItem.
              trackInfoItem = atrack;
              showDialog(GETTING_TRACK_INFO_DLG);
            }
          }
        }
        break;
        case AUDIO_TRACK_CACHE_DOWNLOAD_GROUP_ID: {
          if (playlist != null) {
            AudioItem atrack = playlist.getItem(itemId);
            // Only remote, non-live items are cached. With the cache service bound the download is
            // requested directly; otherwise an intent starts the service. The intent's AUTOPLAY
            // extra carries the same value as the third argument of the direct call.
            if (atrack != null && atrack.isRemote()) {
              if (!atrack.source.isLive()) {
                if (cacheService != null) {
                  cacheService.download(atrack.uri, false,true);
                }
                else {
                  Intent intent = new Intent("com.mivorio.dev681525.app699444.AudioCache.action.DOWNLOAD", null,
                      getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.mivorio.dev681525.app699444.extra.FROM_URI", atrack.uri);
                  intent.putExtra("com.mivorio.dev681525.app699444.extra.AUTOPLAY", true);
            
                  startService(intent);
                }
            
                getAudioEventName();
                getActivityTitleForAnalytics();
              }
            }
          }
        }
        break;
        // Same as the download entry, but with autoplay false in both paths.
        case AUDIO_TRACK_CACHE_TOGGLE_GROUP_ID: {
          if (playlist != null) {
            AudioItem atrack = playlist.getItem(itemId);
            if (atrack != null && atrack.isRemote()) {
              if (!atrack.source.isLive()) {
                if (cacheService != null) {
                  cacheService.download(atrack.uri, false,false);
                }
                else {
                  Intent intent = new Intent("com.mivorio.dev681525.app699444.AudioCache.action.DOWNLOAD", null,
                      getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.mivorio.dev681525.app699444.extra.FROM_URI", atrack.uri);
                  intent.putExtra("com.mivorio.dev681525.app699444.extra.AUTOPLAY", false);
            
                  startService(intent);
                }
              }
            }
          }
        }
        break;
        case AUDIO_TRACK_CACHE_CANCEL_GROUP_ID: {
          // Cancelling needs the bound cache service; unlike download and delete there is no
          // intent fallback.
          if (playlist != null && cacheService != null) {
            AudioItem atrack = playlist.getItem(itemId);
            if (atrack != null) {
              cacheService.cancelDownload(atrack.uri);
            }
          }
        }
        break;
        // Deleting removes the cached copy through the bound service, or through a DELETE intent
        // when the service is not bound.
        case AUDIO_TRACK_DELETE_GROUP_ID: {
          if (playlist != null) {
            AudioItem atrack = playlist.getItem(itemId);
            if (atrack != null) {
              if (cacheService != null) {
                cacheService.deleteItem(atrack.uri);
              }
              else {
                Intent intent = new Intent("com.mivorio.dev681525.app699444.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev681525.app699444.extra.FROM_URI", atrack.uri);
                startService(intent);
              }
            }
          }
        }
        break;
        case AUDIO_TRACK_PLAY_GROUP_ID: {
          playTrackAt(itemId);
          
          getAudioEventName();
          getActivityTitleForAnalytics();
        }
        break;
        // Resume plays the row exactly as play does.
        case AUDIO_TRACK_RESUME_GROUP_ID: {
          playTrackAt(itemId);
          
          getAudioEventName();
          getActivityTitleForAnalytics();
        }
        break;
        case AUDIO_TRACK_PAUSE_GROUP_ID: {
          // Pause and stop act only when the service holds this same playlist and the row is its
          // current item, so a row elsewhere does nothing.
          if (audioService != null && playlist != null) {
            if (playlist.isSameAs(audioService.getPlaylist())) {
              if (playlist.isCurrentItem(itemId)) {
                audioService.startPosition = 0;
                audioService.setAutoPlay(false);
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
              }
            }
          }
        }
        break;
        case AUDIO_TRACK_STOP_GROUP_ID: {
          if (audioService != null && playlist != null) {
            if (playlist.isSameAs(audioService.getPlaylist())) {
              if (playlist.isCurrentItem(itemId)) {
                audioService.startPosition = 0;
                audioService.setAutoPlay(false);
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
              }
            }
          }
        }
        break;
        // For the service's current item this also seeks to 0 and resets the stored progress when
        // the cache service is bound. For other rows only the stored progress is reset, which
        // needs the cache service. The rows redraw only when something was reset.
        case AUDIO_TRACK_CLEAR_PROGRESS_GROUP_ID: {
          if (audioService != null && playlist != null) {
            boolean refreshList = false;
            if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentItem(itemId)) {
              audioService.startPosition = 0;
              audioService.setAutoPlay(false);
              audioService.seekTo(0);
              if (cacheService != null) {
                cacheService.setProgress(playlist.getUri(itemId), 0);
              }
              refreshList = true;
            }
            else {
              if (cacheService != null) {
                cacheService.setProgress(playlist.getUri(itemId), 0);
                refreshList = true;
              }
            }
            if (refreshList) {
              RecyclerView.Adapter adapter = recyclerView.getAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
        }
        break;
        default: {
          shouldBeReselected = false;
        }
        break;
      }
    }
    
    // Items this method did not handle go to the superclass.
    return shouldBeReselected || super.onContextItemSelected(item);
  }
  
  //------------------------- local broadcast receiver for playlist manager
  
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
      
      // Handles the manager's results. LOADED and EXPANDED replace the playlist, NOT_LOADED starts
      // an expansion, and ERROR_EXPANDING stops the refresh spinner. SAVED and other errors are
      // ignored.
      String action = intent.getAction();
      
      if ("com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        
        // Computed before the playlist is replaced, so the check compares against the old list. A
        // service with no playlist counts as matching.
        boolean serviceHasMatchingPlaylist = (audioService != null
            && (audioService.getPlaylist() == null
            || audioService.getPlaylist().isSameAs(playlist)));
        
        // Modes are read first and copied onto the new list, so the persisted shuffle and repeat
        // settings carry over to whatever the file held.
        Playlist.RepeatMode rmode = getRepeatMode();
        Playlist.ShuffleMode smode = getShuffleMode();
        
        Playlist newPlaylist = Audio220868_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
          playlist = newPlaylist;
          playlist.repeatMode = rmode;
          playlist.shuffleMode = smode;
          
          syncServicePlaylist(playlist);
          refreshPlaylistAdapter();
          updateShuffleIndicator(getShuffleMode());
          updateRepeatIndicator(getRepeatMode());
          // Only the LOADED path saves again. The expand intent already asks the manager to save
          // after expanding.
          savePlaylist();
          
          if (serviceHasMatchingPlaylist) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
          }
          
          updatePlayerUi();
          // A paused service on this playlist restarts the blink, as onServiceConnected does.
          if (audioService != null) {
            if (isPlayingCurrentPlaylist() &&
                audioService.getState() == AudioService.PlaybackState.Paused) {
              if (blinkTimer != null) {
                blinkTimer.start();
              }
            }
          }
        }
      }
      else if ("com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // No playlist was loaded, so it is rebuilt from the resource arrays through the manager.
        expandPlaylist();
      }
      else if ("com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        
        boolean serviceHasMatchingPlaylist = (audioService != null
            && (audioService.getPlaylist() == null
            || audioService.getPlaylist().isSameAs(playlist)));
      
        Playlist.RepeatMode rmode = getRepeatMode();
        Playlist.ShuffleMode smode = getShuffleMode();
        
        Playlist newPlaylist = Audio220868_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
          playlist = newPlaylist;
          
          playlist.repeatMode = rmode;
          playlist.shuffleMode = smode;
          
          syncServicePlaylist(playlist);
          refreshPlaylistAdapter();
          updateShuffleIndicator(getShuffleMode());
          updateRepeatIndicator(getRepeatMode());
          
          if (serviceHasMatchingPlaylist) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
          }
        }
        // The spinner stops even when no playlist came back.
        hideRefreshProgress();
      }
      else if ("com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        
      }
      else if ("com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.broadcast.ERROR".equals(action)) {
        String statusKey = intent.getStringExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.STATUS");
        if (statusKey != null) {
          // valueOf throws when the name matches no PlaylistStatus constant.
          PlaylistStatus status = PlaylistStatus.valueOf(statusKey);
          switch (status) {
            case ERROR_EXPANDING: {
              hideRefreshProgress();
            }
            break;
            
            default: {
              // eat it
            }
            break;
          }
        }
      }
    }
  }

  // Hands the new playlist to the service, carrying over the current track and player state.
  private void syncServicePlaylist(Playlist newPlaylist) {
    // Nothing happens without a connected service or a new list.
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.prepare();
        // When the service's list already equals the activity's current list, the index step is
        // skipped and only the player state is copied.
        if (!servicePlaylist.isEqualTo(playlist)) {
          // A service holding an unrelated playlist is left alone; the method returns without
          // setting the list.
          if (!servicePlaylist.isSameAs(newPlaylist)) {
            return;
          }
          // Carries the service's current track over to the new playlist. The service's own index
          // is used when in the new playlist it still points at the track the service reports as
          // current. Otherwise the track is looked up in the new playlist, first as the same item
          // and then by URL.
          int newIndex = servicePlaylist.getCurrentIndex();
          // Example: the service reports index 3, but the new list holds a different item at 3.
          // The current item is then searched and found at 4, so index 4 is set. A miss by item
          // retries by uri, and -1 leaves the index untouched.
          if (newIndex == -1 || !AudioItem.isSameItem(newPlaylist.getItem(newIndex),
              audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              newIndex = newPlaylist.indexOf(currentItem);
              if (newIndex == -1) {
                newIndex = newPlaylist.indexOf(currentItem.uri);
              }
            }
            else {
              newIndex = -1;
            }
          }
          
          if (newPlaylist.isValidIndex(newIndex)) {
            newPlaylist.setCurrentIndex(newIndex);
          }
        }
        // The new list takes over the service's playback state, which savePlaylistState later
        // stores.
        newPlaylist.playerState = audioService.getState();
      }
      // Also runs when the service had no playlist, giving it the new one.
      audioService.setPlaylist(newPlaylist);
      audioService.startPosition = 0;
    }
  }

  //------------------------- cache service

  private boolean isCachedFilePresent(String uri) {
    // True only with a bound cache service, a non-empty uri, and an existing file at the path the
    // service reports.
    return cacheService != null && uri != null && uri.length() > 0
        && new File(cacheService.getFilePath(uri)).exists();
  }
  
  /**
   * Reconciles the cache records with the playlist on a background thread. It clears stale
   * downloaded flags, stops stale PLAYING or STREAMING statuses, requeues downloads when
   * auto-download is on, and marks the service's current track. onPostExecute redraws the list if
   * anything changed.
   */
  final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
    /**
     * Must be set before execute, because doInBackground reads the activity's fields from the
     * background thread.
     */
    Audio220868 activity;
  
    @Override
    protected Object doInBackground(Object[] objects) {
      boolean cacheUpdated = false;
      if (activity.playlist != null && activity.cacheService != null) {
        boolean deleteMissing = CachePolicy.isCacheStorageAvailable();
        boolean resumeQueued = CachePolicy.isAutoDownloadEnabled();
        if (activity.audioService != null) {
          boolean serviceHasMatchingPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
          // When the service plays another playlist, the empty item is used so that no row matches
          // as current.
          AudioItem current = serviceHasMatchingPlaylist
              ? activity.audioService.getCurrentItem() : AudioItem.empty();
          int len = activity.playlist.size();
          // isCancelled is checked per item, so onStop's cancel ends the loop early.
          for(int i = 0; i < len && !isCancelled(); ++i) {
            AudioItem item = activity.playlist.getItem(i);
            if (item != null) {
              String uri = item.uri;
              boolean currentTrack = item.matches(current);
  
              if (activity.cacheService.hasItem(uri)) {
                CacheItem cacheItem = activity.cacheService.getItem(uri);
                // A record marked downloaded is reset unless cache storage is available and its
                // file exists. When storage is unavailable, every downloaded record is reset.
                if (cacheItem.downloaded && !(deleteMissing && activity.isCachedFilePresent(uri))) {
                  activity.cacheService.setDownloaded(uri, false);
                  cacheUpdated = true;
                }
                CacheItem.Status status = cacheItem.status;
                // With auto-download on, queued items are resumed, but only remote non-live ones.
                // For any other status, PLAYING or STREAMING on anything but the service's current
                // track becomes STOPPED.
                if (!resumeQueued || status != CacheItem.Status.QUEUED) {
                  if (status == CacheItem.Status.PLAYING || status == CacheItem.Status.STREAMING) {
                    if (!serviceHasMatchingPlaylist || !currentTrack) {
                      activity.cacheService.setStatus(uri, CacheItem.Status.STOPPED);
                      cacheUpdated = true;
                    }
                  }
                }
                else {
                  if (item.isRemote() && !item.source.isLive()) {
                    activity.cacheService.download(item.uri, false, false);
                  }
                }
              }
  
              // The current track then gets its status from the service, overriding any reset
              // above.
              if (serviceHasMatchingPlaylist && currentTrack) {
                if (activity.audioService.isPlaying()) {
                  if (activity.audioService.isStreaming()) {
                    activity.cacheService.setStatus(uri, CacheItem.Status.STREAMING);
                    cacheUpdated = true;
                  }
                  else {
                    activity.cacheService.setStatus(uri, CacheItem.Status.PLAYING);
                    cacheUpdated = true;
                  }
                }
                else if (activity.audioService.isPaused()) {
                  activity.cacheService.setStatus(uri, CacheItem.Status.PAUSED);
                  cacheUpdated = true;
                }
              }
            }
          }
        }
        else {
          // Without the audio service only the downloaded flags are reconciled.
          int len = activity.playlist.size();
          for(int i = 0; i < len && !isCancelled(); ++i) {
            AudioItem item = activity.playlist.getItem(i);
            if (item != null) {
              String uri = item.uri;
  
              if (activity.cacheService.hasItem(uri)
                  && activity.cacheService.getItem(uri).downloaded
                  && !(deleteMissing && activity.isCachedFilePresent(uri))) {
                activity.cacheService.setDownloaded(uri, false);
                cacheUpdated = true;
              }
            }
          }
        }
      }
      return cacheUpdated;
    }
  
    @Override
    protected void onPostExecute(Object o) {
      // onPostExecute runs on the main thread, so notifying the adapter here is allowed.
      Boolean updated = ((Boolean) o);
      if (!isCancelled()) {
        if (updated.booleanValue()) {
          if (activity.recyclerView != null) {
            RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
      }
    }
    
    @Override
    protected void onCancelled() {
    
    }
  }
  
  public class AudioCacheServiceReceiver extends BroadcastReceiver {
  
    @Override
    public void onReceive(Context context, Intent intent) {
      
      
      
    }
  }

  //------------------------- Audio Service
  
  private void updatePlayerUi() {

    // Re-finds the seek bar on each call because onStop clears it. Only when the service holds
    // this playlist is the bar enabled and filled: the max comes from the duration, progress and
    // labels from the position, and the progress loop starts if playing. Otherwise the bar is
    // disabled.
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null) {
      if (audioService != null && isPlayingCurrentPlaylist()) {
  
        seekBar.setEnabled(true);
        
        if (audioService.isLoaded()) {
          seekBar.setMax(audioService.getDuration());
    
          // The title comes from the service only when the cached view was cleared, as playTrackAt
          // and onStop do.
          if (trackTitleView == null) {
            setTrackTitle(audioService.getTrackTitle());
          }
    
          int position = audioService.getPosition();
          if (position != -1) {
            seekBar.setProgress(position);
            setCurrentTimeText(formatTime(position));
          }
          else {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
    
          int duration = audioService.getDuration();
          if (duration != -1) {
            setTotalTimeText(formatTime(duration));
          }
          else {
            setTotalTimeText("0:00");
          }
    
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000);
          }
        }
        else {
          seekBar.setProgress(0);
        }
        
        // A new listener replaces the old one on each call. A user drag seeks only while the
        // service holds this playlist, but the label follows the thumb either way.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
          @Override
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
              if (audioService != null) {
                if (isPlayingCurrentPlaylist()) {
                  audioService.seekTo(progress);
                }
  
                setCurrentTimeText(formatTime(progress));
              }
            }
          }
    
          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
            // do nothing for now
          }
    
          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            // do nothing for now
          }
        });
  
        updatePlayPauseButtons(audioService.isPlaying());
      }
      else {
        seekBar.setEnabled(false);
      }
    }
  }
  
  /**
   * Tells whether the service holds the same playlist as this screen, not whether audio is
   * playing. It gates seeking, prev/next routing, pause/stop and all AudioServiceReceiver
   * handling.
   */
  private boolean isPlayingCurrentPlaylist() {
    return (audioService != null
        && playlist != null
        && playlist.isSameAs(audioService.getPlaylist()));
  }
  
  /**
   * Exactly one of play and pause is visible: pause appears only when playing and the service
   * holds this screen's playlist.
   */
  private void updatePlayPauseButtons(boolean isPlaying) {
    
    boolean showPause = isPlaying && isPlayingCurrentPlaylist();
    
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    
    if (playButton != null) {
      if (showPause) {
        playButton.setVisibility(View.GONE);
      }
      else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (showPause) {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }
  
  public class AudioServiceReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
      
      // Every broadcast is ignored while the service holds another playlist.
      String action = intent.getAction();
      
      if (isPlayingCurrentPlaylist()) {
        if ("com.mivorio.dev681525.app699444.broadcast.STATE_CHANGED".equals(action)) {
  
          String stateName = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.STATE");
          intent.getIntExtra("com.mivorio.dev681525.app699444.extra.PLAYER_TYPE", 0);
    
          // valueOf throws when the extra is missing or names no state.
          AudioService.PlaybackState newState = AudioService.PlaybackState.valueOf(stateName);
          switch (newState) {
            // Resets the bar and label, shows the play button, and stops the blink with the label
            // left visible. It then blanks the title unless it already reads no-track.
            case Stopped: {
              if (seekBar == null) {
                seekBar = (SeekBar)findViewById(R.id.seekbar);
              }
              if (seekBar != null) {
                seekBar.setProgress(0);
              }
              setCurrentTimeText("0:00");
              updatePlayPauseButtons(false);
              
              if (blinkTimer != null && currentTimeView != null) {
                blinkTimer.stop();
                currentTimeView.setVisibility(View.VISIBLE);
              }
              if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                setTrackTitle("");
              }
            }
            break;
            // The blink marks the paused state until the next Playing, Preparing or Stopped
            // broadcast stops it.
            case Paused: {
              updatePlayPauseButtons(false);
              if (blinkTimer != null) {
                blinkTimer.start();
              }
            }
            break;
            // updatePlayerUi reloads duration and position and restarts the one-second progress
            // loop.
            case Playing: {
              updatePlayerUi();
              updatePlayPauseButtons(true);
        
              if (blinkTimer != null && currentTimeView != null) {
                blinkTimer.stop();
                currentTimeView.setVisibility(View.VISIBLE);
              }
            }
            break;
            // While the track loads, the title is refreshed, the pause button is shown, and the
            // time is reset to 0:00.
            case Preparing: {
        
              if (audioService != null) {
                setTrackTitle(audioService.getTrackTitle());
              }
              updatePlayPauseButtons(true);
              
              if (blinkTimer != null && currentTimeView != null) {
                blinkTimer.stop();
                currentTimeView.setVisibility(View.VISIBLE);
              }
              if (seekBar != null) {
                seekBar.setProgress(0);
              }
              setCurrentTimeText("0:00");
            }
            break;
            default:
              break;
          }
          
          // Every state change redraws the rows so their play indicators follow.
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
         
        }
        else if ("com.mivorio.dev681525.app699444.broadcast.POSITION_CHANGED".equals(action)) {
          if (seekBar != null) {
            int position = intent.getIntExtra("com.mivorio.dev681525.app699444.extra.SEEK_POSITION", 0);
            seekBar.setProgress(position);
            setCurrentTimeText(formatTime(position));
          }
        }
        else if ("com.mivorio.dev681525.app699444.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          String text = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.NOW_PLAYING_TEXT");
          // Empty text becomes the no-track string. While the service is stopped, incoming text is
          // blanked unless the title already reads no-track.
          if (text == null || text.length() == 0) {
            text = getString(R.string.no_track);
          }
          else {
            if (audioService != null) {
              if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                  text = "";
                }
              }
            }
          }
          setTrackTitle(text);
        }
        else if ("com.mivorio.dev681525.app699444.broadcast.TRACK_CHANGED".equals(action)) {
        }
        else if ("com.mivorio.dev681525.app699444.broadcast.ERROR".equals(action)) {
          String errorMessage = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.ERROR_MESSAGE");
          if (errorMessage != null) {
            setTrackTitle(errorMessage);
          }
        }
      }
    }
  }
  //------------------------- start now button press

  @Override
  public void onClick(View view) {
    // Null views are ignored.
    if (view != null) {
      int id = view.getId();
      // Pushes this playlist to the service and plays its current index, or index 0 with no
      // playlist, whatever list the service held before.
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.startPosition = 0;
  
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.mivorio.dev681525.app699444.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.mivorio.dev681525.app699444.extra.PLAYER_TYPE", 0);
          startService(intent);
  
          getAudioEventName();
          getActivityTitleForAnalytics();
        }
      }
      else if (id == R.id.pause) {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      }
      else if (id == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      }
      else if (id == R.id.prev) {
        // When the service holds this list, the command goes to the service. Otherwise only the
        // local cursor moves and the rows redraw, with nothing played.
        if (isPlayingCurrentPlaylist()) {
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null) {
          playlist.previous();
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
          toast.show();
        }
      }
      else if (id == R.id.next) {
        if (isPlayingCurrentPlaylist()) {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null) {
          playlist.advance(Playlist.AdvanceMode.MANUAL);
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
          toast.show();
        }
      }
      else if (id == R.id.indicator_shuffle) {
        // Toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
        Playlist.ShuffleMode mode = getShuffleMode();
        if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
          setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        }
        else {
          setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat) {
        // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting each step.
        Playlist.RepeatMode mode = getRepeatMode();
        
        switch (mode) {
          case OFF: {
            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          }
          break;
          case ONE_TRACK: {
            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          }
          break;
          case ALL_TRACKS: {
            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
          }
          break;
          
          default:
            break;
        }
      }
    }
  }

  //------------------------- expanding the playlist

  private void expandPlaylist() {
    // Seeds the manager with a playlist built from this screen's id, modes and owner class, then
    // asks the manager service to expand it from the four resource arrays and save the result. The
    // answer comes back as PLAYLIST_EXPANDED or ERROR, and the spinner shows until then.
    Intent intent = new Intent("com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Audio220868_PlaylistManager.class);
  
    Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
  
    expander.playlistId = STORAGE_KEY;
    expander.expandMode = Playlist.ExpandMode.AUTOMATIC;
    expander.shuffleMode = getShuffleMode();
    expander.repeatMode = getRepeatMode();
    expander.ownerClass = getClass().getName();
  
    Playlist manualPlaylist = expander.build();
    // The playlist travels through the manager's static slot, which is set before the expand
    // intent is sent.
    Audio220868_PlaylistManager.setCurrentPlaylist(manualPlaylist);
  
    intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILES_RES_ID", R.array.Audio220868_track_files);
    intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio220868_track_titles);
    intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio220868_track_descriptions);
    intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio220868_track_types);
  
    intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

    startService(intent);
  
    showRefreshProgress();
  }
  
  /**
   * Creates the adapter on first use, or else swaps in the current playlist, and then scrolls to
   * the saved first row. When refreshOnResume is set with a connected service, it plays track 0 if
   * the service finished, or is paused on another playlist, and then clears the flag.
   */
  private void refreshPlaylistAdapter() {
  
    if (recyclerView != null) {
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      if (adapter == null) {
        adapter = new TrackListAdapter(this, this, this, playlist, R.layout.audio_list_row_audio220868);
        recyclerView.setAdapter(adapter);
      }
      else {
        TrackListAdapter alAdapter = (TrackListAdapter)adapter;
        if (alAdapter != null) {
          alAdapter.setPlaylist(playlist);
        }
      }
      
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        int firstVisibleItem = prefs.getInt(LIST_INDEX_KEY, 0);
        if (layoutManager != null) {
          layoutManager.scrollToPosition(firstVisibleItem);
        }
      }
  
      if (refreshOnResume && playlist != null && audioService != null) {
        boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
        if (audioService.isFinished() || (audioService.isPaused() && !samePlaylist)) {
          playTrackAt(0);
        }
        refreshOnResume  = false;
      }
    }
  }

  //------------------------- playlist modes
  
  private Playlist.RepeatMode getRepeatMode() {
    // Preferences win, and their default is OFF, so the playlist or service fallback runs only
    // when getSharedPreferences returns null. A stored name that matches no constant throws in
    // valueOf.
    Playlist.RepeatMode mode = null;
    SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
    if (prefs != null) {
      String modeKey = prefs.getString(REPEAT_MODE_PREF, Playlist.RepeatMode.OFF.name());
      mode = Playlist.RepeatMode.valueOf(modeKey);
    }
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.repeatMode;
      }
      else if (audioService != null) {
        mode = audioService.getRepeatMode();
      }
      else {
        mode = Playlist.RepeatMode.OFF;
      }
    }
    
    return mode;
  }
  
  /**
   * Same lookup as getRepeatMode, with SEQUENTIAL as the default.
   */
  private Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode mode = null;
    SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
    if (prefs != null) {
      String modeKey = prefs.getString(PLAYLIST_MODE_PREF, Playlist.ShuffleMode.SEQUENTIAL.name());
      mode = Playlist.ShuffleMode.valueOf(modeKey);
    }
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.shuffleMode;
      }
      else if (audioService != null) {
        mode = audioService.getShuffleMode();
      }
      else {
        mode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }
    return mode;
  }
  
  /**
   * Shuffle on tints the current drawable with activeColor. Every other mode resets the drawable
   * and uses inactiveColor.
   */
  private void updateShuffleIndicator(Playlist.ShuffleMode newMode) {
    ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null) {
      switch (newMode) {
        case SEQUENTIAL: {
          shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        break;
        case SHUFFLE: {
          shuffleButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        break;
        default: {
          shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
          shuffleButton.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        break;
      }
    }
  }
  
  /**
   * Sets the mode on the local playlist and reshuffles it when turning shuffle on. It then sets
   * the mode on the service's playlist, reshuffling that one only when it does not match the local
   * list. Finally it refreshes the indicator, persists the mode and shows the toast if one is
   * given.
   */
  private void setShuffleMode(Playlist.ShuffleMode newMode, String toastMessage) {
    if (playlist != null) {
      playlist.shuffleMode = newMode;
      if (newMode == Playlist.ShuffleMode.SHUFFLE) {
        playlist.shuffle();
        // The rows show the new order at once, so a tap plays the track it names.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The rows show the new order immediately after the local shuffle.
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
    
    Playlist audioPlaylist = null;
    if (audioService != null) {
      audioPlaylist = audioService.getPlaylist();
    }
    if (audioPlaylist != null) {
      audioPlaylist.shuffleMode = newMode;
      if (newMode == Playlist.ShuffleMode.SHUFFLE) {
        if (playlist != null ? !audioPlaylist.matches(playlist) : true) {
          audioPlaylist.shuffle();
        }
      }
    }
    updateShuffleIndicator(newMode);
    // commit writes synchronously on the calling thread.
    SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor ed = prefs.edit();
      if (ed != null) {
        ed.putString(PLAYLIST_MODE_PREF, newMode.name());
        ed.commit();
      }
    }
    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }
  
  /**
   * ONE_TRACK switches to the repeat-one drawable. ONE_TRACK and ALL_TRACKS end tinted with
   * activeColor; OFF and anything else use inactiveColor.
   */
  private void updateRepeatIndicator(Playlist.RepeatMode newMode) {
    ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatIcon != null) {
      switch (newMode) {
        case OFF: {
          repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        break;
        case ALL_TRACKS: {
          repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeatIcon.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
          repeatIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        break;
        case ONE_TRACK: {
          repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
          repeatIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        break;
        default:
          repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
          repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
          break;
      }
    }
  }
  
  /**
   * Unlike shuffle, repeat reaches the service through its setRepeatMode call rather than by
   * editing the service's playlist.
   */
  private void setRepeatMode(Playlist.RepeatMode newMode, String toastMessage) {
    if (audioService != null) {
      audioService.setRepeatMode(newMode);
    }
    if (playlist != null) {
      playlist.repeatMode = newMode;
    }
    updateRepeatIndicator(newMode);
    SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor ed = prefs.edit();
      if (ed != null) {
        ed.putString(REPEAT_MODE_PREF, newMode.name());
        ed.commit();
      }
    }
    
    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }

  /**
   * Stores in the activity's own preferences the first fully visible row (0 when there is none)
   * and, with a playlist, its player state and current index. Without a layout manager nothing is
   * saved.
   */
  private void savePlaylistState() {
    
    if (layoutManager != null) {
      int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (firstVisibleItem == RecyclerView.NO_POSITION) {
        firstVisibleItem = 0;
      }
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor ed = prefs.edit();
        if (ed != null) {
          ed.putInt(LIST_INDEX_KEY, firstVisibleItem);
          
          if (playlist != null) {
            ed.putString(PLAYER_STATE_KEY, playlist.playerState.name());
            ed.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
          }
          ed.commit();
        }
      }
    }
  }

  //------------------------- activity lifecycle
  
  @Override
  protected void onPause() {
    // Scroll position and player state are saved on every pause; refreshPlaylistAdapter reads the
    // scroll back. The retain flag is cleared here and set again in
    // onRetainCustomNonConfigurationInstance.
    super.onPause();
    
    savePlaylistState();
  
    retainedForConfigChange = false;
  }
  
  /**
   * Hands the playlist over through the manager's static slot, then asks the manager service to
   * save it to PLAYLIST_FILENAME. A PLAYLIST_SAVED broadcast follows, which the receiver ignores.
   */
  private void savePlaylist() {
    
    Intent intent = new Intent("com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.action.SAVE", null,
        Audio220868.this, Audio220868_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    Audio220868_PlaylistManager.setCurrentPlaylist(playlist);
    
    startService(intent);
  }

  /**
   * Saves the lookup item, the dialog fields, the dialog scroll (only while the info is shown),
   * and the refresh, expandable and title state that onCreate restores.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (trackInfoItem != null) {
      outState.putParcelable(GETTING_TRACK_INFO_KEY, trackInfoItem);
    }

    outState.putString(LAST_BAD7_HTML_KEY, lastBadHtml);
    
    outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        int scrollY = scrollView.getScrollY();
        trackInfoScrollY = scrollY;
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    
    outState.putBoolean(START_PROGRESS_KEY, startProgressWhenReady);
    outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
    outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
    outState.putString(STATUS_TEXT_KEY, statusText);
  }

  @Override
  public void onBackPressed() {

    super.onBackPressed();
  }

  /**
   * Binds the audio service with a START intent and binds the cache service. It registers the
   * audio, ringtone and playlist-manager receivers, each guarded by a null check so it is
   * registered once per start, and then refreshes the player UI. onStop undoes each step.
   */
  @Override
  protected void onStart() {
    super.onStart();

    streamType = PodcastPreferences.getPlayerType(this);
    // serviceBindRequested covers the gap between bindService and onServiceConnected, so a second
    // onStart in that gap does not bind twice. onStop unbinds in that gap too and resets both
    // flags.
    if (!serviceBound && !serviceBindRequested) {
      serviceBindRequested = true;
      Intent bindIntent = new Intent("com.mivorio.dev681525.app699444.audio.action.START", null, this, AudioService.class);
      bindIntent.putExtra("com.mivorio.dev681525.app699444.extra.PLAYER_TYPE", 0);
      bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
    if (!cacheServiceBound) {
      // The flag takes bindService's result, so a failed bind leaves it false and the bind is
      // retried on the next start.
      cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
    }

    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev681525.app699444.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev681525.app699444.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev681525.app699444.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev681525.app699444.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev681525.app699444.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);

      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) {
        AudioCacheService.registerAppReceiver(this, audioServiceReceiver, filter);
      }
    }
    if (setRingtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev681525.app699444.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev681525.app699444.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null) {
        AudioCacheService.registerAppReceiver(this, setRingtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
    
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null) {
        AudioCacheService.registerAppReceiver(this, playlistManagerReceiver, filter);
      }
    }
    
    updatePlayerUi();
  }

  /**
   * Saves a manager-backed playlist unless the manager is already saving or expanding. It then
   * cancels the cache sync, unbinds both services, unregisters the three receivers, stops the
   * blink, drops cached views and stops the spinner.
   */
  @Override
  protected void onStop() {
    super.onStop();
    
    if (playlistExpandable && !Audio220868_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }

    if (serviceBound || serviceBindRequested) {
        unbindService(audioServiceConnection);
        serviceBound = false;
        serviceBindRequested = false;
    }
    if (cacheServiceBound) {
      unbindService(cacheServiceConnection);
      cacheServiceBound = false;
    }
    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (setRingtoneReceiver != null) {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    if (playlistManagerReceiver != null) {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    
    // A paused screen's blinking starts again when the service connects on the next start.
    if (blinkTimer != null) {
      blinkTimer.stop();
    }
    // Dropping these views makes the next updatePlayerUi and setTrackTitle look them up again.
    trackTitleView = null;
    seekBar = null;
    
    hideRefreshProgress();
  }

  /**
   * Cancels any track-info lookup and drops the service reference; unbinding has already happened
   * in onStop.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;
    audioService = null;
  }

  @Override
  protected void onUserLeaveHint() {
  }

  /**
   * For manager-backed playlists it refreshes ads and checks the manager's last status. EXPANDED
   * leads to a fresh expansion, and SAVED leads to reloading the file with a one-day maximum age.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    
    if (playlistExpandable) {
      AdHelper.refresh();
      PlaylistStatus status = Audio220868_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED) {
        startPlaylistLoad(EXPIRE_AFTER_ONE_DAY);
      }
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedState) {
    super.onRestoreInstanceState(savedState);
  }

  @Override
  protected void onResume() {
    super.onResume();

  }

  /**
   * Marks that the activity is being retained across a configuration change; onPause clears the
   * mark.
   */
  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    retainedForConfigChange = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * -1 means no muted color, so the controls keep their background. The accent still goes to
   * applyThemeColors, where -1 means the colors come from the toolbar theme.
   */
  @Override
  protected void onToolbarSwatchReady(int mutedColor, int accent) {

    if (mutedColor != -1) {
      toolbarColor = mutedColor;

      LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
      if (controls != null) {
        controls.setBackgroundColor(toolbarColor);
      }
    }
    
    applyThemeColors(accent);
  }

  /**
   * Inflates the controls stub, wires the click listeners, sets up the list and restores saved
   * fields. It then picks the playlist source: with track files it asks the manager to load the
   * saved file, otherwise it builds the list straight from the resource arrays. If the manager is
   * already busy, it only recomputes the flags on a fresh start and shows the spinner while
   * expanding.
   */
  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    
    setToolbarTitle(R.string.Audio220868_activity_title);

    ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
    if (viewStub != null) {
      viewStub.setLayoutResource(R.layout.music_controls);
      // NO_ID keeps the inflated layout's own ids, so R.id.play and the other controls are found
      // below.
      viewStub.setInflatedId(View.NO_ID);
  
      View controls = viewStub.inflate();
      if (controls == null) {
        // hide the empty view
        viewStub.setVisibility(View.GONE);
      }
    }

    
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    
    ImageButton prev = (ImageButton)findViewById(R.id.prev);
    if (prev != null) {
      prev.setOnClickListener(this);
    }
    ImageButton next = (ImageButton)findViewById(R.id.next);
    if (next != null) {
      next.setOnClickListener(this);
    }
    ImageButton shuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (shuffle != null) {
      shuffle.setOnClickListener(this);
    }
    ImageButton repeat = (ImageButton)findViewById(R.id.indicator_repeat);
    if (repeat != null) {
      repeat.setOnClickListener(this);
    }
  
    //-------- list

    recyclerView = (RecyclerView)findViewById(R.id.recycler);
    // The RecyclerView's size does not depend on the adapter's content.
    recyclerView.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    //-------- initialization

    if (themeColor == -1) {
      themeColor = AppInfo.getAccentColor(this);
    }
    
    //-------- restore state
    
    boolean startedGettingTrackInfo = false;
    if (savedState != null) {
      showingTrackInfo = savedState.getBoolean(SHOWING_TRACK_INFO_KEY);
      lastBadHtml = savedState.getString(LAST_BAD7_HTML_KEY);
      
      trackInfoItem = savedState.getParcelable(GETTING_TRACK_INFO_KEY);
      if (trackInfoItem != null) {
        startedGettingTrackInfo = true;
      }
      trackInfoTitle = savedState.getString("TrackInfoTitle");
      trackInfoAlbum = savedState.getString("TrackInfoAlbum");
      trackInfoArtist = savedState.getString("TrackInfoArtist");
      trackInfoYear = savedState.getString("TrackInfoYear");
      trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedState.getString("TrackInfoDescription");
      
      trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
      statusText = savedState.getString(STATUS_TEXT_KEY);
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      startProgressWhenReady = savedState.getBoolean(START_PROGRESS_KEY);
      needRefreshAction = savedState.getBoolean(NEED_REFRESH_ACTION_KEY);
      playlistExpandable = savedState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
    }

    //-------- callbacks
    
    refreshOnResume = false;
    if (!Audio220868_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.hasTrackFiles(this,
          R.array.Audio220868_track_types, R.array.Audio220868_track_files);
  
      if (playlistExpandable) {
        // Example: recreated while the info dialog was open, or while a lookup was running, gives
        // maxAge 0. A plain start gives 86400000.
        long maxAge = (showingTrackInfo || startedGettingTrackInfo)
            ? 0L : EXPIRE_AFTER_ONE_DAY;
  
        needRefreshAction = true;
        startPlaylistLoad(maxAge);
      }
      else {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
    
        expander.playlistId = STORAGE_KEY;
        Playlist.PlaylistExpander resourceExpander = expander.withResources(this, R.array.Audio220868_track_files,
            R.array.Audio220868_track_titles, R.array.Audio220868_track_descriptions, R.array.Audio220868_track_types);
    
        resourceExpander.expandMode = Playlist.ExpandMode.AUTOMATIC;
        resourceExpander.shuffleMode = getShuffleMode();
        resourceExpander.repeatMode = getRepeatMode();
        resourceExpander.ownerClass = getClass().getName();
    
        // The resource-built playlist is shown at once without going through the manager service.
        playlist = resourceExpander.build();

        refreshPlaylistAdapter();
      }
    }
    else {
      // On recreation the restored flags stand; only a fresh start recomputes them.
      if (savedState == null) {
        playlistExpandable = Playlist.hasTrackFiles(this,
            R.array.Audio220868_track_types, R.array.Audio220868_track_files);
        needRefreshAction = playlistExpandable;
      }
    
      if (Audio220868_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }

    // Hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
    AdHelper.attachAd(this, contentAdLayout);

    WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null) {
      lastRotation = display.getRotation();
    }

    // -1 makes applyThemeColors derive the colors from the toolbar theme.
    applyThemeColors(-1);
  }
  
  /**
   * Records the text in statusText even when the view is missing, so it can still be saved and
   * compared later.
   */
  private void setTrackTitle(String title) {
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }
  
  /**
   * The label view is looked up once and cached; the blink and the progress loop update the same
   * view.
   */
  private void setCurrentTimeText(String time) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(time);
    }
  }
  
  private void setTotalTimeText(String time) {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(time);
    }
  }
  
  /**
   * A missing TelephonyManager counts as having telephony. Otherwise any phone type except NONE
   * does.
   */
  private boolean hasTelephony() {
    boolean result = false;
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager != null) {
      result = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    else {
      result = true;
    }
    
    return result;
  }
  
  /**
   * Builds each managed dialog once per id. The info dialog inflates its layout into
   * trackInfoView, and OK or cancel clear showingTrackInfo. The spinner's cancel stops the running
   * lookup.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch(id) {
      case TRACK_INFO_DLG: {
    
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
    
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                showingTrackInfo = false;
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialogInterface) {
                showingTrackInfo = false;
              }
            });
        dialog = builder.create();
      }
      break;
      case GETTING_TRACK_INFO_DLG: {
        ProgressDialog progressDialog = new ProgressDialog(Audio220868.this);
        dialog = progressDialog;
        String message = getString(R.string.getting_track_info);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialogInterface) {
            // removeDialog discards the cached spinner, so the next showDialog builds and prepares
            // a fresh one. A cancel with no task leaves it cached.
            if (trackInfoTask != null) {
              trackInfoTask.cancel(true);
              trackInfoTask = null;
              trackInfoItem = null;
              removeDialog(GETTING_TRACK_INFO_DLG);
            }
          }
        });
      }
      break;
      default: {
        dialog = super.onCreateDialog(id);
      }
      break;
    }
    return dialog;
  }
  
  /**
   * Runs on every showDialog. For the info dialog it fills each section and hides the heading,
   * underline and text of any empty one. For the spinner it starts the lookup that fits the item.
   */
  @Override
  protected void onPrepareDialog(int dlg, Dialog dialog) {
    super.onPrepareDialog(dlg, dialog);
    
    switch(dlg) {
      case TRACK_INFO_DLG: {
        // Filled only while the flag marks the info as current.
        if (showingTrackInfo) {
          if (trackInfoView != null) {
            TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (titleView != null) {
              if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                titleView.setText(trackInfoTitle);
              }
              else {
                titleView.setText(getString(R.string.track_has_no_title));
              }
            }

            View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
            View artistUnderline = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
              if (artistHeader != null) {
                artistHeader.setVisibility(View.VISIBLE);
              }
              if (artistUnderline != null) {
                artistUnderline.setVisibility(View.VISIBLE);
              }
              if (artistText != null) {
                artistText.setText(trackInfoArtist);
                artistText.setVisibility(View.VISIBLE);
              }
            }
            else {
              if (artistHeader != null) {
                artistHeader.setVisibility(View.GONE);
              }
              if (artistUnderline != null) {
                artistUnderline.setVisibility(View.GONE);
              }
              if (artistText != null) {
                artistText.setVisibility(View.GONE);
              }
            }
            
            View albumHeader = trackInfoView.findViewById(R.id.album_heading);
            View albumUnderline = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
              if (albumHeader != null) {
                albumHeader.setVisibility(View.VISIBLE);
              }
              if (albumUnderline != null) {
                albumUnderline.setVisibility(View.VISIBLE);
              }
              if (albumText != null) {
                albumText.setText(trackInfoAlbum);
                albumText.setVisibility(View.VISIBLE);
              }
            }
            else {
              if (albumHeader != null) {
                albumHeader.setVisibility(View.GONE);
              }
              if (albumUnderline != null) {
                albumUnderline.setVisibility(View.GONE);
              }
              if (albumText != null) {
                albumText.setVisibility(View.GONE);
              }
            }
            
            View yearHeader = trackInfoView.findViewById(R.id.year_heading);
            View yearUnderline = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
              if (yearHeader != null) {
                yearHeader.setVisibility(View.VISIBLE);
              }
              if (yearUnderline != null) {
                yearUnderline.setVisibility(View.VISIBLE);
              }
              if (yearText != null) {
                yearText.setText(trackInfoYear);
                yearText.setVisibility(View.VISIBLE);
              }
            }
            else {
              if (yearHeader != null) {
                yearHeader.setVisibility(View.GONE);
              }
              if (yearUnderline != null) {
                yearUnderline.setVisibility(View.GONE);
              }
              if (yearText != null) {
                yearText.setVisibility(View.GONE);
              }
            }
  
            View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastUnderline = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
              if (shoutcastHeader != null) {
                shoutcastHeader.setVisibility(View.VISIBLE);
              }
              if (shoutcastUnderline != null) {
                shoutcastUnderline.setVisibility(View.VISIBLE);
              }
              if (shoutcastText != null) {
                shoutcastText.setText(trackInfoShoutcast);
                shoutcastText.setVisibility(View.VISIBLE);
              }
            }
            else {
              if (shoutcastHeader != null) {
                shoutcastHeader.setVisibility(View.GONE);
              }
              if (shoutcastUnderline != null) {
                shoutcastUnderline.setVisibility(View.GONE);
              }
              if (shoutcastText != null) {
                shoutcastText.setVisibility(View.GONE);
              }
            }
            
            View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
            View descriptionUnderline = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
              if (descriptionHeader != null) {
                descriptionHeader.setVisibility(View.VISIBLE);
              }
              if (descriptionUnderline != null) {
                descriptionUnderline.setVisibility(View.VISIBLE);
              }
              if (descriptionText != null) {
                descriptionText.setText(trackInfoDescription);
                descriptionText.setVisibility(View.VISIBLE);
                final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                  // The scroll is posted so it runs after layout, when the restored offset can be
                  // reached.
                  scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                      scrollView.scrollTo(0, trackInfoScrollY);
                    }
                  });
                }
              }
            }
            else {
              if (descriptionHeader != null) {
                descriptionHeader.setVisibility(View.GONE);
              }
              if (descriptionUnderline != null) {
                descriptionUnderline.setVisibility(View.GONE);
              }
              if (descriptionText != null) {
                descriptionText.setVisibility(View.GONE);
              }
            }
          }
        }
      }
      break;
      case GETTING_TRACK_INFO_DLG: {
        final AudioItem gettingItem = trackInfoItem;
        if (gettingItem != null) {
  
          // Live streams fetch stream metadata unless their url equals lastBadHtml; in that case
          // the info is shown without metadata.
          if (gettingItem.source.isLive()) {
            if (hasNewHtml(gettingItem.uri)) {
              trackInfoItem = gettingItem;
              MetadataTask task = new MetadataTask(new Audio220868_TrackInfoResultListener(this, gettingItem));
              trackInfoTask = task;
              task.execute(new String[]{gettingItem.uri});
            }
            else {
              showTrackInfo(gettingItem, TrackInfo.empty());
            }
          }
          else {
            trackInfoItem = gettingItem;
            Audio220868_TrackDetailsCallback fileInfoTaskListener = new Audio220868_TrackDetailsCallback(this, gettingItem);

            // Assets are read through a file descriptor opened below. Other items go to
            // FileInfoTask by uri.
            if (gettingItem.isAsset()) {
              AssetDescriptionTask task = new AssetDescriptionTask(fileInfoTaskListener);
              trackInfoTask = task;
  
              try {
                // Asset paths are relative to the playlist folder. Example: folder "audio" and url
                // "a.mp3" open "audio/a.mp3"; a null or empty folder, or no playlist yet after a
                // restore, uses the url alone.
                String assetFolder = playlist != null ? playlist.folder : null;
                String assetPath = gettingItem.uri;
                if (assetFolder != null && !"".equals(assetFolder)) {
                  assetPath = assetFolder + "/" + assetPath;
                }
                AssetFileDescriptor assetFileDescriptor = getAssets().openFd(assetPath);
                task.execute(new AssetFileDescriptor[]{assetFileDescriptor});
              }
              catch (IOException e) {
                e.printStackTrace();
                trackInfoTask = null;
                trackInfoItem = null;
                
                if (handler != null) {
                  handler.post(new Audio220868_FallbackTrackInfoRunnable(this, gettingItem));
                }
              }
            }
            else {
              FileInfoTask task = new FileInfoTask(fileInfoTaskListener);
              trackInfoTask = task;
  
              task.execute(new String[]{gettingItem.uri});
            }
          }
        }
        else {
          // Without an item the spinner is removed through a posted runnable, not from inside
          // onPrepareDialog.
          if (handler != null) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                removeDialog(GETTING_TRACK_INFO_DLG);
              }
            });
          }
        }
      }
      break;
    }
  }

  /** The pending track-info lookup is over. */
  void endTrackInfoLookup() {
    // Clearing trackInfoItem also keeps onSaveInstanceState from saving a finished lookup.
    trackInfoTask = null;
    trackInfoItem = null;
  }

  /**
   * May be called from task callbacks, so the UI work is posted to the main-thread handler.
   * Without metadata (null or the shared empty instance, compared by identity) the title is the
   * item's own. With metadata the stream title follows after a blank line and the stats list
   * status, listeners, peak, max and bitrate. Artist, album and year are blanked in both cases, so
   * those sections stay hidden.
   */
  void showTrackInfo(AudioItem anItem, TrackInfo trackInfo) {
    final AudioItem item = anItem;
    final TrackInfo info = trackInfo;

    endTrackInfoLookup();
    
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {

          removeDialog(GETTING_TRACK_INFO_DLG);

          if (info == null || info == TrackInfo.empty()) {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
          }
          else {
            String newLine = System.getProperty("line.separator");
            if (info.getStreamTitle().length() > 0) {
              trackInfoTitle = item.title + newLine + newLine + info.getStreamTitle();
            }
            else {
              trackInfoTitle = item.title;
            }

            // online is numeric, and any nonzero value reads as online.
            String statusText = info.online != 0
                ? getString(R.string.metadata_status_online)
                : getString(R.string.metadata_status_offline);

            trackInfoShoutcast = statusText + newLine
                + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newLine
                + getString(R.string.metadata_peak_listeners, info.peakListeners) + newLine
                + getString(R.string.metadata_max_listeners, info.maxListeners) + newLine
                + getString(R.string.metadata_bitrate, info.bitrate);
          }

          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = item.description;
          trackInfoScrollY = 0;

          showingTrackInfo = true;

          showDialog(TRACK_INFO_DLG);

          hasNewHtml(item.uri);
        }
      });
    }
  }

  /**
   * True for any non-null url other than lastBadHtml. With lastBadHtml null, every non-null url
   * counts as new.
   */
  private boolean hasNewHtml(String anUrl) {
    boolean result = anUrl != null && !anUrl.equals(lastBadHtml);
    
    return result;
  }

  /**
   * Asks the manager to load PLAYLIST_FILENAME no older than maxAge ms. The answer comes back as
   * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers an expansion.
   */
  private void startPlaylistLoad(long maxAge) {

    Intent intent = new Intent("com.mivorio.dev681525.app699444.Audio220868.PlaylistManager.action.LOAD", null,
        Audio220868.this, Audio220868_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    intent.putExtra("com.mivorio.dev681525.app699444.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

    startService(intent);
  }
  
  public class SetRingtoneReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
      
      String action = intent.getAction();
      if ("com.mivorio.dev681525.app699444.SetRingtoneService.RINGTONE_SET".equals(action)) {
        // eat it
      }
      else if ("com.mivorio.dev681525.app699444.SetRingtoneService.ERROR".equals(action)) {
        // eat it
      }
    }
  }

  /**
   * Keeps share as an always-shown action when it is enabled, and removes it otherwise. The
   * refresh item is kept only when needRefreshAction is set; it is then remembered for
   * showRefreshProgress and any earlier spinner request is replayed.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    
    boolean showShareAction = shareOptionEnabled;
    
    if (showShareAction) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else {
      menu.removeItem(R.id.share);
    }
    
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
  
      if (startProgressWhenReady) {
        showRefreshProgress();
      }
    }
    else {
      refreshMenuItem = null;
      
      menu.removeItem(R.id.refresh);
    }
    
    boolean inflated = super.onCreateOptionsMenu(inflater, menu, false);
    
    return inflated;
  }

  /**
   * Each time the menu opens, it checks the submenu entries that match the persisted shuffle and
   * repeat modes.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null) {
      SubMenu subMenu = shuffleItem.getSubMenu();
      if (subMenu != null) {
        MenuItem checkedItem = subMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
            ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (checkedItem != null) {
          checkedItem.setChecked(true);
        }
      }
    }
    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null) {
      SubMenu subMenu = repeatItem.getSubMenu();
      if (subMenu != null) {
        Playlist.RepeatMode mode = getRepeatMode();
        int checkedId;
        switch (mode) {
          case OFF:
            checkedId = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            checkedId = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            checkedId = R.id.repeat_mode_all;
            break;
          default:
            checkedId = R.id.repeat_mode_off;
            break;
        }
        MenuItem checkedItem = subMenu.findItem(checkedId);
        if (checkedItem != null) {
          checkedItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  /**
   * With no menu item yet the request is remembered in startProgressWhenReady, and
   * onCreateOptionsMenu replays it.
   */
  private void showRefreshProgress() {
    
    if (refreshMenuItem != null) {
      MenuItemCompat.setActionView(refreshMenuItem, new ProgressBar(this));
      startProgressWhenReady = false;
    }
    else {
      startProgressWhenReady = true;
    }
  }
  
  /**
   * Always clears the remembered request, so a spinner asked for before the menu existed is
   * dropped too.
   */
  private void hideRefreshProgress() {
  
    if (refreshMenuItem != null) {
      MenuItemCompat.setActionView(refreshMenuItem, null);
    }
    startProgressWhenReady = false;
  }
  
  /**
   * Share builds its text from the service when a track is loaded: the title (unless it reads
   * no-track) plus the uri when shown. Otherwise it describes the playlist's current item. Empty
   * text falls back to the app name.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean shouldBeReselected = false;
    
    switch (item.getItemId()) {
      case R.id.share: {
        shouldBeReselected = true;
        
        String message = "";

        if (audioService != null && audioService.isLoaded()) {
          String trackTitle = audioService.getTrackTitle();

          if (trackTitle != null && trackTitle.length() > 0
              && !trackTitle.equals(getString(R.string.no_track))) {
            message = getString(R.string.listening_to, trackTitle);
          }

          AudioItem current = audioService.getCurrentItem();
          if (current != null && current.showsUri()) {
            if (message.length() > 0) {
              message += " ";
            }

            message += current.uri;
          }
        }
        else {
          if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = describeTrack(playlist.getCurrentItem());
          }
        }
        if (message.length() == 0) {
          message = getString(R.string.listening_to,
              AppInfo.getAppName(this, themeColor));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(intent);
      }
      break;
      case R.id.stop: {
        shouldBeReselected = true;

        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this,
              audioService.getClass()));
        }
      }
      break;
      case R.id.refresh: {
        // Refresh saves the scroll and player state, then re-expands the playlist from the
        // resources.
        shouldBeReselected = true;

        savePlaylistState();
        expandPlaylist();

        getAudioEventName();
        getActivityTitleForAnalytics();
      }
      break;
      // The shuffle items leave the result false, so the superclass is consulted and its answer is
      // returned.
      case R.id.shuffle_mode_on: {
        shouldBeReselected = false;
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
      }
      break;
      case R.id.shuffle_mode_off: {
        shouldBeReselected = false;
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
      }
      break;
      case R.id.repeat_mode_off: {
        // Repeat items count as handled only with a playlist; without one the superclass receives
        // them and nothing changes.
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.OFF, null);
          shouldBeReselected = true;
        }
      }
      break;
      case R.id.repeat_mode_single: {
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
          shouldBeReselected = true;
        }
      }
      break;
      case R.id.repeat_mode_all: {
        if (playlist != null) {
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
          shouldBeReselected = true;
        }
      }
      break;
      case R.id.goto_current_track: {
        shouldBeReselected = true;
        
        Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
        toast.show();
      }
      break;
      default: {
        shouldBeReselected = false;
      }
      break;
    }

    return shouldBeReselected || super.onOptionsItemSelected(item);
  }

  /**
   * Null or empty text is ignored.
   */
  private void showToast(String message) {
    if (message != null && message.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(this,"", Toast.LENGTH_SHORT);
      }

      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }
  
  /**
   * activeColor comes from the argument, or from the toolbar theme overlay when the argument is
   * -1; with no overlay it keeps its value. inactiveColor starts equal and is recomputed from the
   * overlay with activeColor passed in. Controls and time labels get activeColor, shuffle and
   * repeat get inactiveColor, and the indicator updaters later re-tint those two per mode.
   */
  private void applyThemeColors(int color) {
    
    if (color != -1) { // not the default
      activeColor = color;
    }
    else {
      int overlayResId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
      if (overlayResId != 0) {
        Context toolbarContext = ThemeUtils.createThemedContext(this, overlayResId);
        activeColor = ThemeUtils.getToolbarColor(toolbarContext);
      }
    }
    
    inactiveColor = activeColor;

    int overlayResId = ThemeUtils.resolveThemeAttr(this, R.attr.toolbar_theme);
    if (overlayResId != 0) {
      Context toolbarContext = ThemeUtils.createThemedContext(this, overlayResId);
      inactiveColor = ThemeUtils.getToolbarColor(toolbarContext, activeColor);
    }

    ImageView playIcon = (ImageView) findViewById(R.id.play);
    if (playIcon != null) {
      playIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
    if (pauseIcon != null) {
      pauseIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    TextView trackName = (TextView) findViewById(R.id.track_title);
    if (trackName != null) {
      trackName.setTextColor(activeColor);
    }
    TextView currentTime = (TextView) findViewById(R.id.time_current);
    if (currentTime != null) {
      currentTime.setTextColor(activeColor);
    }
    ImageView previousIcon = (ImageView) findViewById(R.id.prev);
    if (previousIcon != null) {
      previousIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView nextIcon = (ImageView) findViewById(R.id.next);
    if (nextIcon != null) {
      nextIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
    if (shuffleIcon != null) {
      shuffleIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
    }
    ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeatIcon != null) {
      repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
    }
    TextView totalTime = (TextView) findViewById(R.id.time_total);
    if (totalTime != null) {
      totalTime.setTextColor(activeColor);
    }
  }

  /**
   * Reports this screen's title string to the analytics hooks.
   */
  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Audio220868_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Audio";
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  /**
   * Parent activity class names come from the activity_000_classes string array.
   */
  @Override
  public String[] getParentClassNamesArray() {
      return getResources().getStringArray(R.array.activity_000_classes);
  }

  /**
   * Asks the shared helper with the "material" argument whether a parent screen is reachable.
   */
  @Override
  protected boolean isParentReachable() {
      return parentChecker.hasReachableParent(this, "material");
  }

  /**
   * Supplies audio_main as the layout that onCreate's findViewById calls search.
   */
  @Override
  protected void setContentView() {
      setContentView(R.layout.audio_main);
  }

  @Override
  protected boolean isDetailActivity() {
    return false;
  }
}
