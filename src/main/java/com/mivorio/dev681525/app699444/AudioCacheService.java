/*
 * Keeps an in-memory map of audio items keyed by source URI, starts their downloads and stores the
 * map in named cache files. The work runs in other services started by intent: a saver, a loader
 * and a downloader. Their results come back as broadcasts, which three inner receivers registered
 * in onCreate turn into map updates and then re-send under this service's own action names.
 * loadingFileName, savingFileName and pendingFileName act as a small state machine: switching to
 * another cache file first saves the loaded one and loads the new one only after the saver
 * replies. Bound clients use the same map through the AudioCacheData methods at the end, which
 * fall back to defaults once onDestroy has set the map to null.
 */
package com.mivorio.dev681525.app699444;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.mivorio.dev681525.app699444.CacheItem.Status;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheData {

	/**
	 * Name of the cache file whose contents are now in cacheMap; it stays empty until a load
	 * succeeds, and selectCache reads empty as "nothing loaded yet".
	 */
	private String loadedFileName = "";
	/**
	 * File chosen by selectCache while a different file was loaded; it waits here until the saver
	 * receiver reports that the current file's save has ended, and is then loaded and cleared.
	 */
	private String pendingFileName = "";
	/**
	 * Replaced outright by the parcel that arrives with a LOADED broadcast and set to null in
	 * onDestroy, which is why every delegating method checks it for null.
	 */
	private AudioCacheData cacheMap = new AudioCacheMap();
	private boolean loading;
	private boolean saving;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	/**
	 * One outside listener that gets every status change of the map, on top of the STATUS_CHANGE
	 * broadcast.
	 */
	private StatusListener listener;
	private final Handler handler = new Handler();
	/**
	 * Name of the save or load in progress; it blocks a second request for the same name while one
	 * is running, and it lets the receivers ignore replies for any other name.
	 */
	private String savingFileName;
	private String loadingFileName;

	/**
	 * Needs a non-empty name and a map. Example: while "a.dat" is being saved, a second call for
	 * "a.dat" does nothing, but a call for "b.dat" starts a new save and replaces savingFileName,
	 * so a late reply for "a.dat" is then ignored by the saver receiver.
	 */
	private void saveCache(String cacheFileName) {
		if (cacheFileName != null && cacheFileName.length() > 0 && cacheMap != null && !cacheFileName.equals(savingFileName)) {
			Intent intent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
			// The whole map travels as an extra, so the cast ties this to the concrete
			// AudioCacheMap, which putExtra must accept as a Parcelable.
			intent.putExtra("com.mivorio.dev681525.app699444.extra.AUDIO_CACHE", (AudioCacheMap) cacheMap);
	        intent.putExtra("com.mivorio.dev681525.app699444.extra.FILENAME", cacheFileName);
			saving = true;
			savingFileName = cacheFileName;
			startService(intent);
		}
	}
	
    /**
     * Sends one item's status change, with the enum written by name so that receivers compare it
     * as a string.
     */
    final void broadcastStatus(String fileName, Status status) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev681525.app699444.AudioCache.broadcast.STATUS_CHANGE");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev681525.app699444.extra.STATUS", status.name());
        localIntent.putExtra("com.mivorio.dev681525.app699444.extra.FILE", fileName);
        sendBroadcast(localIntent);
    }
    
    final void broadcastCancelled(String fileName) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev681525.app699444.AudioCache.broadcast.CANCELLED");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev681525.app699444.extra.FILENAME", fileName);
        sendBroadcast(localIntent);
    }
    
    /**
     * A generic error with an empty FILE extra, used when no details of the failed job are passed
     * on.
     */
    final void broadcastError() {
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev681525.app699444.AudioCache.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev681525.app699444.extra.FILE", "");
        sendBroadcast(localIntent);
    }
	
	/**
	 * Handles the loader's replies. Each branch acts only when the reply names the file being
	 * loaded now, so replies for replaced requests are dropped, and every outcome clears
	 * loadingFileName so that the same name can be loaded again later.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if ("com.mivorio.dev681525.app699444.AudioCacheLoader.broadcast.LOADED".equals(action)) {
    			String fileName = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.FILENAME");
    			if (fileName != null && fileName.equals(loadingFileName)) {
    				loadedFileName = fileName;
    				// The loaded map takes the old one's place, so the listener below is attached
    				// to it, matching the one set in onCreate, to keep status changes flowing to
    				// the broadcasts and the outside listener.
    				cacheMap = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev681525.app699444.extra.AUDIO_CACHE");
    				// If the file just loaded was also the pending one, that request is now met
    				// and must not start a second load.
    				if (fileName.equals(pendingFileName)) {
    					pendingFileName = "";
    				}
    				cacheMap.setListener(new StatusListener() {
    					@Override
    					public void onStatusChanged(String fileName, Status status) {
    						broadcastStatus(fileName, status);
    						if (listener != null) {
    							listener.onStatusChanged(fileName, status);
    						}
    					}
    				});
    				Intent localIntent = new Intent();
    		        localIntent.setAction("com.mivorio.dev681525.app699444.AudioCache.broadcast.LOADED");
    		        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    		        localIntent.putExtra("com.mivorio.dev681525.app699444.extra.FILENAME", fileName);
    		        sendBroadcast(localIntent);
    				loading = false;
    				loadingFileName = "";
    			}
            } else if ("com.mivorio.dev681525.app699444.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
    			String fileName = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.FILENAME");
    			if (fileName != null && fileName.equals(loadingFileName)) {
    				broadcastCancelled(fileName);
    				loading = false;
    				loadingFileName = "";
    			}
            } else if ("com.mivorio.dev681525.app699444.AudioCacheLoader.broadcast.ERROR".equals(action)) {
    			String fileName = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.FILENAME");
    			if (fileName != null && fileName.equals(loadingFileName)) {
    				broadcastError();
    				loading = false;
    				loadingFileName = "";
    			}
            }
		}
		
	}
	
	/**
	 * Handles the saver's replies. Each outcome for the current save (saved, cancelled or error)
	 * ends it and then loads any file that selectCache left pending; this is the second half of
	 * the save-then-load switch.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if ("com.mivorio.dev681525.app699444.AudioCacheSaver.broadcast.SAVED".equals(action)) {
    			String fileName = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.FILENAME");
    			if (fileName != null && fileName.equals(savingFileName)) {
    				Intent localIntent = new Intent();
    		        localIntent.setAction("com.mivorio.dev681525.app699444.AudioCache.broadcast.SAVED");
    		        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    		        localIntent.putExtra("com.mivorio.dev681525.app699444.extra.FILENAME", fileName);
    		        sendBroadcast(localIntent);
    		        saving = false;
    				savingFileName = "";
    				// loadCache already clears pendingFileName when it starts the loader; clearing
    				// it here too covers the case where loadCache returned early, for example
    				// because the same name was already loading.
    				if (pendingFileName != null && pendingFileName.length() > 0) {
    					loadCache(pendingFileName);
    					pendingFileName = "";
    				}
    			}
            } else if ("com.mivorio.dev681525.app699444.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
    			String fileName = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.FILENAME");
    			if (fileName != null && fileName.equals(savingFileName)) {
    				broadcastCancelled(fileName);
    				saving = false;
    				savingFileName = "";
    				if (pendingFileName != null && pendingFileName.length() > 0) {
    					loadCache(pendingFileName);
    					pendingFileName = "";
    				}
    			}
            } else if ("com.mivorio.dev681525.app699444.AudioCacheSaver.broadcast.ERROR".equals(action)) {
    			String fileName = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.FILENAME");
    			if (fileName != null && fileName.equals(savingFileName)) {
    				broadcastError();
    				saving = false;
    				savingFileName = "";
    				if (pendingFileName != null && pendingFileName.length() > 0) {
    					loadCache(pendingFileName);
    					pendingFileName = "";
    				}
    			}
            }
		}
		
	}
	
	/**
	 * Copies download progress from the downloader service into the map and re-sends it under this
	 * service's action names. A URI that is not in the map is ignored, so broadcasts for items the
	 * current map does not hold change nothing.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev681525.app699444.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
	            String fromUri = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.FROM_URI");
	            if (fromUri != null && fromUri.length() > 0) {
	            	if (cacheMap.hasItem(fromUri)) {
	    				String filePath = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.TO_PATH");
	            		cacheMap.setStatus(fromUri, Status.DOWNLOADING);
	    	    		Intent localIntent = new Intent();
	    		        localIntent.setAction("com.mivorio.dev681525.app699444.AudioCache.broadcast.DOWNLOADING");
	    		        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    		        localIntent.putExtra("com.mivorio.dev681525.app699444.extra.FROM_URI", fromUri);
	    		        localIntent.putExtra("com.mivorio.dev681525.app699444.extra.TO_PATH", filePath);
	    		        sendBroadcast(localIntent);
	            	}
				}
			}
			// A plain if rather than else-if, but since every branch tests a different action, one
			// broadcast runs at most one branch.
			if ("com.mivorio.dev681525.app699444.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
	            String fromUri = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.FROM_URI");
	            if (fromUri != null && fromUri.length() > 0) {
	            	if (cacheMap.hasItem(fromUri)) {
	    				String filePath = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.TO_PATH");
	    				// The downloaded flag is set before the status change, so anything set off
	    				// by that change already sees the flag.
	    				cacheMap.setDownloaded(fromUri, true);
	            		cacheMap.setStatus(fromUri, Status.DOWNLOADED);
	    				// AUTOPLAY passes through unchanged from the intent that download() built
	    				// for the downloader.
	    				boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev681525.app699444.extra.AUTOPLAY", false);
	    	    		Intent localIntent = new Intent();
	    		        localIntent.setAction("com.mivorio.dev681525.app699444.AudioCache.broadcast.DOWNLOADED");
	    		        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    		        localIntent.putExtra("com.mivorio.dev681525.app699444.extra.FROM_URI", fromUri);
	    		        localIntent.putExtra("com.mivorio.dev681525.app699444.extra.TO_PATH", filePath);
	    		        localIntent.putExtra("com.mivorio.dev681525.app699444.extra.AUTOPLAY", autoPlay);
	    		        sendBroadcast(localIntent);
	            	}
				}
			} else if ("com.mivorio.dev681525.app699444.FileDownloader.broadcast.CANCELLED".equals(action)) {
	            String fromUri = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.FROM_URI");
	            if (fromUri != null && fromUri.length() > 0) {
	            	if (cacheMap.hasItem(fromUri)) {
	            		cacheMap.setStatus(fromUri, Status.CANCELLED);
	            	}
				}
			} else if ("com.mivorio.dev681525.app699444.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (cacheMap.hasItem(fromUri)) {
						cacheMap.setStatus(fromUri, Status.ERROR);
						String errorMessage = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.ERROR_MESSAGE");
						// With no message, the generic error is sent; otherwise the message is
						// carried in the FILE extra of the same action.
						if (errorMessage == null || errorMessage.length() <= 0) {
							broadcastError();
						} else {
							Intent localIntent = new Intent();
							localIntent.setAction("com.mivorio.dev681525.app699444.AudioCache.broadcast.ERROR");
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							localIntent.putExtra("com.mivorio.dev681525.app699444.extra.FILE", errorMessage);
							sendBroadcast(localIntent);
						}
					}
				}
			}
		}
		
	}

	
	/**
	 * Needs a non-empty name and a non-null map, and ignores a name that is already loading:
	 * calling loadCache("b.dat") twice while it loads starts one loader. It clears a matching
	 * pending name so the saver receiver will not load it a second time.
	 */
	final void loadCache(String cacheFileName) {
		if (cacheFileName != null && cacheFileName.length() > 0 && cacheMap != null && !cacheFileName.equals(loadingFileName)) {
			Intent intent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
	        intent.putExtra("com.mivorio.dev681525.app699444.extra.FILENAME", cacheFileName);
			loading = true;
			loadingFileName = cacheFileName;
			startService(intent);
			if (cacheFileName.equals(pendingFileName)) {
				pendingFileName = "";
			}
		}
	}
	
	/**
	 * cacheFileName must not be null, since length() is called on it directly, and an empty name
	 * does nothing. Example: with "a.dat" loaded, selectCache("b.dat") sets pending to "b.dat" and
	 * saves "a.dat", and the SAVED reply then calls loadCache("b.dat"); selecting "a.dat" again
	 * only drops any pending switch.
	 */
	public final void selectCache(String cacheFileName) {
		if (cacheFileName.length() > 0) {
			if (loadedFileName == null || loadedFileName.length() == 0) {
				loadCache(cacheFileName);
			} else if (!cacheFileName.equals(loadedFileName)) {
				// Save the current cache first; the new one is loaded once saving has finished
				pendingFileName = cacheFileName;
				saveCache(loadedFileName);
			} else {
				pendingFileName = "";
			}
		}
	}
	
	/**
	 * Returns false for a null map, an empty URI, or when CachePolicy refuses. Without overwrite,
	 * an item the map calls cached whose file still exists is marked READY and announced as
	 * ALREADY_IN_CACHE with no download. If that file has gone, the method falls through and
	 * downloads it again.
	 */
	public final  boolean download(final String fromUri, boolean overwrite, boolean autoPlay) {
		if (cacheMap != null && fromUri != null && fromUri.length() > 0) {
			if (!overwrite && cacheMap.isCached(fromUri)) {
				String filePath = cacheMap.getFilePath(fromUri);
				if ((new File(filePath)).exists()) {
					cacheMap.setStatus(fromUri, Status.READY);
		    		Intent localIntent = new Intent();
			        localIntent.setAction("com.mivorio.dev681525.app699444.AudioCache.broadcast.ALREADY_IN_CACHE");
			        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        localIntent.putExtra("com.mivorio.dev681525.app699444.extra.FROM_URI", fromUri);
			        localIntent.putExtra("com.mivorio.dev681525.app699444.extra.TO_PATH", filePath);
			        localIntent.putExtra("com.mivorio.dev681525.app699444.extra.AUTOPLAY", autoPlay);
			        sendBroadcast(localIntent);
			        return true;
				}
			}
			if (CachePolicy.isAllowed()) {
	    		// QUEUED is set first, and the item gets a newly generated path, before the
	    		// downloader is started.
	    		cacheMap.setStatus(fromUri, Status.QUEUED);
				File destinationFolder = new File(cacheMap.getCacheDirPath());
				// Creates the cache folder and any missing parents before a path inside it is
				// handed on; this is harmless when the folder already exists.
				destinationFolder.mkdirs();
				String filePath = cacheMap.generatePath(fromUri);
				cacheMap.setPath(fromUri, filePath);
				Intent intent = new Intent(AudioCacheService.this, FileDownloader.class);
		        intent.putExtra("com.mivorio.dev681525.app699444.extra.FROM_URI", fromUri);
		        // The path is read back from the map after setPath, so the downloader gets exactly
		        // what the map stores.
		        intent.putExtra("com.mivorio.dev681525.app699444.extra.TO_PATH", cacheMap.getFilePath(fromUri));
		        intent.putExtra("com.mivorio.dev681525.app699444.extra.ACCEPT_HEADER", "audio/*");
		        intent.putExtra("com.mivorio.dev681525.app699444.extra.AUTOPLAY", autoPlay);
		        intent.putExtra("com.mivorio.dev681525.app699444.extra.OVERWRITE", false);
		        ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
		        unacceptableMimeTypes.add("text/html");
		        intent.putStringArrayListExtra("com.mivorio.dev681525.app699444.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
		        startService(intent);
		        return true;
			}
		}
		return false;
	}

	/**
	 * Cancel the download of the given item if it is in progress.
	 */
	public final void cancelDownload(String fromUri) {
		if (cacheMap != null && fromUri != null && fromUri.length() > 0) {
			Status status = cacheMap.getStatus(fromUri);
			if (status != Status.QUEUED) {
				if (status == Status.DOWNLOADING) {
			    	Intent intent = new Intent("com.mivorio.dev681525.app699444.FileDownloader.action.CANCEL", null,
				    		getApplicationContext(), FileDownloader.class);
				    intent.putExtra("com.mivorio.dev681525.app699444.extra.FROM_URI", fromUri);
				    startService(intent);
				}
			}
		}
	}

	/**
	 * Delete the cached file of the given item.
	 * @return false if the item is not cached or caching is not possible, true otherwise
	 */
	public final boolean deleteItem(final String fromUri) {
		if (cacheMap != null && fromUri != null && fromUri.length() > 0 && CachePolicy.isAllowed() &&
				cacheMap.isCached(fromUri)) {
			final String filePath = cacheMap.getFilePath(fromUri);
	    	if (filePath != null && filePath.length() > 0) {
				File localFile = new File(filePath);
				if (localFile.exists()) {
					DeleteFileTask task = new DeleteFileTask(
							new DeleteFileTask.DeleteCallback() {
								@Override
								public void onDeleted(boolean deleted) {
									if (deleted) {
					            		// After a successful delete the item stays in the map, but
					            		// as not downloaded and READY, so a later download()
					            		// fetches it again.
					            		cacheMap.setDownloaded(fromUri, false);
										cacheMap.setStatus(fromUri, Status.READY);
										broadcastDeleted(fromUri, filePath);
									} else {
										// The message is the unable_to_delete_file string
										// resource, formatted with the path.
										broadcastError(fromUri, getString(
												R.string.unable_to_delete_file, filePath));
									}
								}
					});
	        		task.execute(filePath);
				} else {
					cacheMap.setDownloaded(fromUri, false);
					cacheMap.setStatus(fromUri, Status.READY);
				}
	    	}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Broadcast delete complete feedback.
	 */
	private void broadcastDeleted(String fromUri, String filePath) {
		Intent localIntent = new Intent();
		localIntent.setAction("com.mivorio.dev681525.app699444.AudioCache.broadcast.DELETED");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.mivorio.dev681525.app699444.extra.FROM_URI", fromUri);
		localIntent.putExtra("com.mivorio.dev681525.app699444.extra.TO_PATH", filePath);
		sendBroadcast(localIntent);
	}

	/**
	 * Broadcast error.
	 */
	private void broadcastError(String fromUri, String errorMessage) {
		Intent localIntent = new Intent();
		localIntent.setAction("com.mivorio.dev681525.app699444.AudioCache.broadcast.ERROR");
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra("com.mivorio.dev681525.app699444.extra.ERROR_MESSAGE", errorMessage);
		localIntent.putExtra("com.mivorio.dev681525.app699444.extra.FILE", fromUri);
		sendBroadcast(localIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The binder holds the service itself, so bound clients call the AudioCacheData methods
		// below on this instance.
		return new ServiceBinder<AudioCacheData>(this);
	}

	/**
	 * Connects the map's status changes to broadcasts and the outside listener, then registers the
	 * three receivers. Each receiver is created only when its field is null, and registering the
	 * saver or loader receiver resets the matching in-flight name so that old state cannot block
	 * new requests.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate() {
		// Make sure a usable map exists
		if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
			cacheMap = new AudioCacheMap();
		}
		cacheMap.setListener(new StatusListener() {
			@Override
			public void onStatusChanged(String fileName, Status status) {
				broadcastStatus(fileName, status);
				if (listener != null) {
					listener.onStatusChanged(fileName, status);
				}
			}
		});
        if (downloaderReceiver == null) {
			// Filter for our broadcast messages
	        IntentFilter statusFilter = new IntentFilter("com.mivorio.dev681525.app699444.FileDownloader.broadcast.DOWNLOADED");
	        statusFilter.addAction("com.mivorio.dev681525.app699444.FileDownloader.broadcast.DOWNLOADING");
	        statusFilter.addAction("com.mivorio.dev681525.app699444.FileDownloader.broadcast.CANCELLED");
	        statusFilter.addAction("com.mivorio.dev681525.app699444.FileDownloader.broadcast.ERROR");
	        statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        // Instantiates a new broadcast receiver
	        downloaderReceiver = new FileDownloaderReceiver();
	        if (downloaderReceiver != null) {
		    	// Registers the receiver and its intent filters
		        registerAppReceiver(this, downloaderReceiver, statusFilter);
	        }
        }
        if (saverReceiver == null) {
			// Filter for our broadcast messages
	        IntentFilter statusFilter = new IntentFilter("com.mivorio.dev681525.app699444.AudioCacheSaver.broadcast.SAVED");
	        statusFilter.addAction("com.mivorio.dev681525.app699444.AudioCacheSaver.broadcast.CANCELLED");
	        statusFilter.addAction("com.mivorio.dev681525.app699444.AudioCacheSaver.broadcast.ERROR");
	        statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        // Instantiates a new broadcast receiver
	        saverReceiver = new AudioCacheSaverReceiver();
	        if (saverReceiver != null) {
		    	// Registers the receiver and its intent filters
		        registerAppReceiver(this, saverReceiver, statusFilter);
				saving = false;
				savingFileName = "";
	        }
        }
        if (loaderReceiver == null) {
			// Filter for our broadcast messages
	        IntentFilter statusFilter = new IntentFilter("com.mivorio.dev681525.app699444.AudioCacheLoader.broadcast.LOADED");
	        statusFilter.addAction("com.mivorio.dev681525.app699444.AudioCacheLoader.broadcast.CANCELLED");
	        statusFilter.addAction("com.mivorio.dev681525.app699444.AudioCacheLoader.broadcast.ERROR");
	        statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        // Instantiates a new broadcast receiver
	        loaderReceiver = new AudioCacheLoaderReceiver();
	        if (loaderReceiver != null) {
		    	// Registers the receiver and its intent filters
		        registerAppReceiver(this, loaderReceiver, statusFilter);
				loading = false;
				loadingFileName = "";
	        }
        }
	}

	/**
	 * From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; older
	 * versions use the plain overload.
	 */
	static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Receivers are unregistered first, so no reply can change state during teardown, and the
	 * in-flight names are cleared. Clearing savingFileName before saveCache means the final save
	 * of the loaded file is not skipped as a duplicate, but its reply is no longer handled here.
	 * The map is set to null afterwards, so the delegating methods return defaults.
	 */
	@Override
	public void onDestroy() {
        if (downloaderReceiver != null) {
   	        unregisterReceiver(downloaderReceiver);
	        downloaderReceiver = null;
        }
        if (saverReceiver != null) {
   	        unregisterReceiver(saverReceiver);
	        saverReceiver = null;
	        saving = false;
			savingFileName = "";
        }
        if (loaderReceiver != null) {
   	        unregisterReceiver(loaderReceiver);
	        loaderReceiver = null;
	        loading = false;
			loadingFileName = "";
        }
		saveCache(loadedFileName);
		if (cacheMap != null) {
			// Release any handles on us
			cacheMap.setListener(null);
		}
		cacheMap = null;
	}

	/**
	 * getAction() is used directly, so the intent and its action must be non-null. SAVE_CACHE and
	 * LOAD_CACHE use the default file name when none is given. START_NOT_STICKY means the system
	 * does not restart the service with a null intent after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
        if (action.equals("com.mivorio.dev681525.app699444.AudioCache.action.START")) {
        	// Starting the service is all that is needed
        } else if (action.equals("com.mivorio.dev681525.app699444.AudioCache.action.SAVE_CACHE")) {
			String cacheFileName = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.FILENAME");
			if (cacheFileName == null || cacheFileName.length() == 0) {
				cacheFileName = "com.mivorio.dev681525.app699444_cache.dat";
			}
			saveCache(cacheFileName);
        } else if (action.equals("com.mivorio.dev681525.app699444.AudioCache.action.LOAD_CACHE")) {
			String cacheFileName = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.FILENAME");
			if (cacheFileName == null || cacheFileName.length() == 0) {
				cacheFileName = "com.mivorio.dev681525.app699444_cache.dat";
			}
			loadCache(cacheFileName);
        } else if (action.equals("com.mivorio.dev681525.app699444.AudioCache.action.SET_ITEM")) {
        	// Not handled
        } else if (action.equals("com.mivorio.dev681525.app699444.AudioCache.action.DOWNLOAD")) {
			String fromUri = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.mivorio.dev681525.app699444.extra.OVERWRITE", false);
			boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev681525.app699444.extra.AUTOPLAY", false);
			download(fromUri, overwrite, autoPlay);
        } else if (action.equals("com.mivorio.dev681525.app699444.AudioCache.action.DELETE")) {
			String fromUri = intent.getStringExtra("com.mivorio.dev681525.app699444.extra.FROM_URI");
			deleteItem(fromUri);
        }
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	/**
	 * Like each delegating method below, this passes the call to cacheMap and returns a neutral
	 * default (empty item, empty string, false or Status.NONE) once onDestroy has set the map to
	 * null.
	 */
	@Override
	public final CacheItem getItem(String fromUri) {
		return cacheMap != null ? cacheMap.getItem(fromUri) : CacheItem.empty();
	}

	@Override
	public final String getCacheDirPath() {
		return cacheMap != null ? cacheMap.getCacheDirPath() : "";
	}

	@Override
	public final void setListener(StatusListener listener) {
		// Only stored here: the map's own listener forwards to this field, so the outside listener
		// can be swapped without touching the map.
		this.listener = listener;
	}

	@Override
	public final void setProgress(String fromUri, int progress) {
		if (cacheMap != null) {
			cacheMap.setProgress(fromUri, progress);
		}
	}

	@Override
	public final void setProgressStatus(String fromUri, int progress, Status status) {
		if (cacheMap != null) {
			cacheMap.setProgressStatus(fromUri, progress, status);
		}
	}

	@Override
	public final void setStatus(String fromUri, Status status) {
		if (cacheMap != null) {
			cacheMap.setStatus(fromUri, status);
		}
	}

	@Override
	public final void setPath(String fromUri, String filePath) {
		if (cacheMap != null) {
			cacheMap.setPath(fromUri, filePath);
		}
	}

	@Override
	public final void setDownloaded(String fromUri, boolean downloaded) {
		if (cacheMap != null) {
			cacheMap.setDownloaded(fromUri, downloaded);
		}
	}

	@Override
	public final boolean hasItem(String fromUri) {
		return cacheMap != null ? cacheMap.hasItem(fromUri) : false;
	}

	@Override
	public final boolean isCached(String fromUri) {
		return cacheMap != null ? cacheMap.isCached(fromUri) : false;
	}

	@Override
	public final Status getStatus(String fromUri) {
		return cacheMap != null ? cacheMap.getStatus(fromUri) : Status.NONE;
	}

	@Override
	public final String getFilePath(String fromUri) {
		return cacheMap != null ? cacheMap.getFilePath(fromUri) : "";
	}

	@Override
	public final String getFileName(String fromUri) {
		return cacheMap != null ? cacheMap.getFileName(fromUri) : "";
	}

	@Override
	public final String generatePath(String fromUri) {
		return cacheMap != null ? cacheMap.generatePath(fromUri) : "";
	}
	
}
