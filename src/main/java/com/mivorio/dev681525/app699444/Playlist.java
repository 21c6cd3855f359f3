/*
 * Holds a track list with a current position and the playback modes that move that position, and
 * builds and saves such lists. PlaylistExpander turns a screen's resource arrays into items,
 * fetching remote .m3u or .pls entries over HTTP on a worker thread, and build() then copies its
 * fields into a new Playlist. PlaylistFile writes a Playlist to a private JSON file and reads it
 * back. The item list is package-visible and shared with both helpers. setCurrentIndex keeps
 * currentIndex at -1 or at a valid index, and shuffle finds the current item again after
 * reordering.
 */
package com.mivorio.dev681525.app699444;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An audio screen's list of tracks. Its items come from the screen's four parallel string arrays
 * (files, titles, descriptions, track types); an entry that is itself a playlist (a remote .m3u or
 * .pls) is expanded into the tracks it lists by the screen's playlist manager.
 */
public class Playlist {

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    /** How the manager expands the list. */
    public enum ExpandMode { AUTOMATIC }

    /** Why the current index moves: a user's step, or the end of a track. */
    public enum AdvanceMode { MANUAL, AUTOMATIC }

    /**
     * Compared by isSameAs; build also takes the asset folder from the part of the id before its
     * first slash.
     */
    public String id = "";
    public String title = "";
    public String description = "";
    public String album = "";
    public String author = "";
    public String artwork = "";
    /** The asset sub-folder that asset items are relative to. */
    public String folder = "";
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /** The player's state as the screen last copied it from the service; never null. */
    public AudioService.PlaybackState playerState = AudioService.PlaybackState.Stopped;
    /**
     * Package-visible so that build and fromJson add to it directly; code that reorders it must
     * keep currentIndex on the right item, as shuffle does.
     */
    final List<AudioItem> items = new ArrayList<>();
    /**
     * Always -1 for no current item or a valid index into items, as setCurrentIndex enforces.
     */
    private int currentIndex = -1;

    int size() {
        return items.size();
    }

    AudioItem getItem(int index) {
        // Out-of-range indexes, including -1, give null rather than throwing.
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** The same logical playlist: the same id. */
    boolean isSameAs(Playlist other) {
        // Only ids are compared, so two lists with different items still count as the same
        // playlist.
        return other != null && id.equals(other.id);
    }

    /** An identical list: the same playlist, its items in the same order, the same one current. */
    boolean isEqualTo(Object other) {
        return other instanceof Playlist && isSameAs((Playlist) other) && matches((Playlist) other)
                && currentIndex == ((Playlist) other).currentIndex;
    }

    /** The same tracks in the same order. */
    boolean matches(Playlist other) {
        // A size mismatch ends the check early; otherwise items are compared pairwise with
        // AudioItem.matches, so the same tracks in another order do not match.
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (!items.get(i).matches(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    int indexOf(AudioItem item) {
        // Relies on AudioItem equality and gives the first equal item's index, or -1.
        return items.indexOf(item);
    }

    /** -1 when no item has the uri. */
    int indexOf(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // When several items share a uri, the first one wins.
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    boolean isCurrentItem(int index) {
        // The -1 check means no index counts as current when there is no current item.
        return index != -1 && index == currentIndex;
    }

    /** The uri of item index, the cache's key; "" out of range. */
    String getUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : "";
    }

    /** Kept for the screens that call it before comparing lists; there is nothing to prepare. */
    static void prepare() {
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** -1 when there is none. */
    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        // Any out-of-range value, for example 5 in a three-item list, becomes -1 rather than being
        // clamped.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** One back, from the first to the last. */
    void previous() {
        // From index 0, or from no current item (-1), this goes to the last item, so in a
        // three-item list 0 becomes 2. On an empty list size-1 is -1, which leaves no current
        // item.
        setCurrentIndex(currentIndex > 0 ? currentIndex - 1 : items.size() - 1);
    }

    /**
     * One on, from the last to the first. At the end of a track the repeat mode applies: one
     * track stays; all tracks wraps, shuffled again in shuffle mode; off stops after the last.
     */
    void advance(AdvanceMode mode) {
        // When a track ends in repeat-one mode the index stays the same, so the track plays again;
        // a manual step still moves on.
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK) {
            return;
        }
        // With three items at index 2, a manual step or repeat-all goes to 0, while an automatic
        // advance with repeat off goes to -1 and leaves no current item.
        if (currentIndex + 1 < items.size()) {
            setCurrentIndex(currentIndex + 1);
        } else if (mode == AdvanceMode.MANUAL || repeatMode == RepeatMode.ALL_TRACKS) {
            // Only the automatic wrap reshuffles, so stepping manually past the end keeps the
            // current order.
            if (mode == AdvanceMode.AUTOMATIC && shuffleMode == ShuffleMode.SHUFFLE) {
                shuffle();
            }
            setCurrentIndex(0);
        } else {
            setCurrentIndex(-1);
        }
    }

    /** Puts the items in a new random order; the current item stays current. */
    void shuffle() {
        AudioItem current = getCurrentItem();
        // Reorders in place; indexOf then finds the former current item at its new position, and
        // with no current item the index stays -1.
        Collections.shuffle(items);
        currentIndex = items.indexOf(current);
    }

    /**
     * True when an entry of the arrays is a playlist that the manager must load or expand.
     */
    static boolean hasTrackFiles(Context context, int typesArrayRes, int filesArrayRes) {
        String[] types = context.getResources().getStringArray(typesArrayRes);
        String[] files = context.getResources().getStringArray(filesArrayRes);
        for (int i = 0; i < files.length; i++) {
            // When the types array is shorter than the files array, that entry's type is passed as
            // null.
            if (isPlaylistEntry(i < types.length ? types[i] : null, files[i])) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPlaylistEntry(String type, String file) {
        // Locale.ROOT keeps lower-casing independent of the device language, so "LIST.M3U" and
        // "list.m3u" both match.
        String path = file.toLowerCase(Locale.ROOT);
        return AudioItem.Source.forToken(type) == AudioItem.Source.PLAYLIST || path.endsWith(".m3u") || path.endsWith(".pls");
    }

    private static String entry(String[] array, int index) {
        // Missing or short arrays give "" at that index, so titles, descriptions and types may be
        // shorter than files.
        return array != null && index < array.length ? array[index] : "";
    }

    /**
     * Builds a playlist from the four arrays, expanding each playlist entry over HTTP.
     */
    static class PlaylistExpander {
        String playlistId = "";
        String title = "";
        String description = "";
        String album = "";
        String author = "";
        String artwork = "";
        Playlist.ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        Playlist.RepeatMode repeatMode = RepeatMode.OFF;
        Playlist.ExpandMode expandMode = ExpandMode.AUTOMATIC;
        /** The class name of the screen the list belongs to. */
        String ownerClass = "";
        private final List<AudioItem> items = new ArrayList<>();
        /**
         * pending is true until expand starts, running is true only while expand runs, and cancel
         * sets cancelled; all three are volatile because expand runs on a worker thread while the
         * main thread reads them.
         */
        private volatile boolean pending = true;
        private volatile boolean running;
        private volatile boolean cancelled;
        private boolean failed;

        PlaylistExpander(String id, String title) {
            this.playlistId = id;
            this.title = title;
        }

        /** A screen's builder; set playlistId, then fill it with withResources. */
        PlaylistExpander(Context context) {
            this("", "");
        }

        boolean isPending() {
            return pending;
        }

        boolean isRunning() {
            return running;
        }

        boolean isCancelled() {
            return cancelled;
        }

        /** Called on the main thread while expand runs on a worker thread. */
        void cancel() {
            cancelled = true;
        }

        PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            pending = false;
            running = true;
            try {
                // Cancellation is checked only between entries, so a fetch already under way runs
                // until it finishes or times out.
                for (int i = 0; i < files.length && !cancelled; i++) {
                    AudioItem.Source source = AudioItem.Source.forToken(entry(types, i));
                    // A playlist entry is replaced by all the tracks it lists, in their order; any
                    // other entry becomes one item.
                    if (isPlaylistEntry(entry(types, i), files[i])) {
                        items.addAll(fetchEntries(files[i], entry(titles, i), entry(descriptions, i)));
                    } else {
                        items.add(new AudioItem(files[i], source, entry(titles, i), entry(descriptions, i)));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                failed = true;
            } finally {
                running = false;
            }
            return this;
        }

        /**
         * Matches PLS lines such as "File2=song.mp3" or "Title2=Song" in any case; group 2 is the
         * entry number that pairs a file with its title.
         */
        private static final Pattern PLS_ENTRY = Pattern.compile("(?i)(file|title)(\\d+)=(.*)");

        /** Fills the list from the four arrays as they are, with no expansion. */
        PlaylistExpander withResources(Context context, int files, int titles, int descriptions, int types) {
            // Unlike expand, this fetches nothing, so a playlist entry becomes a single item that
            // points at the playlist file itself.
            String[] fileArray = context.getResources().getStringArray(files);
            String[] titleArray = context.getResources().getStringArray(titles);
            String[] descriptionArray = context.getResources().getStringArray(descriptions);
            String[] typeArray = context.getResources().getStringArray(types);
            // Each call appends to the same list that expand also fills.
            for (int i = 0; i < fileArray.length; i++) {
                items.add(new AudioItem(fileArray[i], AudioItem.Source.forToken(entry(typeArray, i)), entry(titleArray, i), entry(descriptionArray, i)));
            }
            return this;
        }

        /**
         * Reads a remote .m3u or .pls list. A listed file with an audio file's ending is a remote
         * file; anything else is a live stream.
         */
        private static List<AudioItem> fetchEntries(String url, String title, String description) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 15 s with an IOException, which expand
            // turns into a failed expansion.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            List<AudioItem> found = new ArrayList<>();
            try (InputStream in = connection.getInputStream()) {
                // Splitting on \r?\n handles both CRLF and LF line endings.
                String[] lines = new String(readAll(in), StandardCharsets.UTF_8).split("\r?\n");
                // A first pass collects PLS titles by number, so a Title line that comes after its
                // File line still applies.
                Map<String, String> plsTitles = new HashMap<>();
                for (String line : lines) {
                    Matcher pls = PLS_ENTRY.matcher(line.trim());
                    if (pls.matches() && pls.group(1).equalsIgnoreCase("title")) {
                        plsTitles.put(pls.group(2), pls.group(3));
                    }
                }
                String nextTitle = null;
                for (String line : lines) {
                    line = line.trim();
                    Matcher pls = PLS_ENTRY.matcher(line);
                    String uri = null;
                    // An M3U line "#EXTINF:123,Artist - Song" sets "Artist - Song" as the title
                    // for the next uri line.
                    if (line.startsWith("#EXTINF:") && line.contains(",")) {
                        nextTitle = line.substring(line.indexOf(',') + 1).trim();
                    } else if (pls.matches()) {
                        // Title lines do nothing here, because the first pass already collected
                        // them.
                        if (pls.group(1).equalsIgnoreCase("file")) {
                            uri = pls.group(3);
                            nextTitle = plsTitles.get(pls.group(2));
                        }
                    } else if (!line.isEmpty() && !line.startsWith("#") && !line.startsWith("[") && !line.contains("=")) {
                        uri = line;
                    }
                    if (uri != null) {
                        String resolved = new URL(new URL(url), uri).toString();
                        found.add(new AudioItem(resolved, AudioItem.Source.forUrl(resolved),
                                nextTitle != null ? nextTitle : title, description));
                        // Cleared so that an #EXTINF title labels only the uri that follows it.
                        nextTitle = null;
                    }
                }
            } finally {
                // Runs after the stream has closed, whether parsing succeeded or threw.
                connection.disconnect();
            }
            return found;
        }

        /** The result; null when the expansion failed or was cancelled. */
        Playlist build() {
            if (failed || cancelled) {
                return null;
            }
            Playlist playlist = new Playlist();
            playlist.id = playlistId;
            int slash = playlistId.indexOf('/');
            // The folder is the part of the id before its first slash: "music/rock" gives "music",
            // while "rock" and "/rock" give "".
            playlist.folder = slash > 0 ? playlistId.substring(0, slash) : "";
            playlist.title = title;
            playlist.description = description;
            playlist.album = album;
            playlist.author = author;
            playlist.artwork = artwork;
            playlist.shuffleMode = shuffleMode;
            playlist.repeatMode = repeatMode;
            // The new list gets the gathered items, no current item and the default player state.
            playlist.items.addAll(items);
            return playlist;
        }
    }

    /** All of a stream's bytes. */
    static byte[] readAll(InputStream in) throws IOException {
        // Reads in 8 KB chunks until read returns -1; the caller closes the stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * A playlist saved as JSON in the app's files, with the time it was saved.
     */
    static class PlaylistFile {
        enum FileState { IDLE, READING, WRITING, DONE, FAILED, CANCELLED }

        /** Set to CANCELLED from the main thread to abandon a read. */
        volatile FileState state = FileState.IDLE;
        /** When the file was saved, in ms since the epoch. */
        long timestamp;
        private Playlist playlist;

        PlaylistFile() {
        }

        PlaylistFile(Playlist playlist) {
            this.playlist = playlist;
        }

        boolean isCancelled() {
            return state == FileState.CANCELLED;
        }

        boolean isFailed() {
            return state == FileState.FAILED;
        }

        boolean isReading() {
            return state == FileState.READING;
        }

        boolean isWriting() {
            return state == FileState.WRITING;
        }

        /** Reads the file; FileNotFoundException when there is none. */
        void open(Context context, String fileName) throws IOException {
            // The state moves to READING, then to DONE on success or to FAILED when the file is
            // missing or its JSON is bad.
            state = FileState.READING;
            try (InputStream in = context.openFileInput(fileName)) {
                JSONObject json = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
                timestamp = json.getLong("timestamp");
                playlist = fromJson(json.getJSONObject("playlist"));
            } catch (FileNotFoundException e) {
                state = FileState.FAILED;
                throw e;
            } catch (JSONException | IllegalArgumentException e) {
                state = FileState.FAILED;
                throw new IOException(e);
            }
            // Only a READING state becomes DONE, so a cancel set from the main thread during the
            // read stays CANCELLED.
            if (state == FileState.READING) {
                state = FileState.DONE;
            }
        }

        /**
         * The list given to the constructor or read by the last successful open; null when neither
         * has happened.
         */
        Playlist readPlaylist(Context context) {
            return playlist;
        }

        void save(Context context, String fileName) throws IOException {
            state = FileState.WRITING;
            // MODE_PRIVATE replaces any earlier file of that name.
            try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                JSONObject json = new JSONObject();
                json.put("timestamp", System.currentTimeMillis());
                json.put("playlist", toJson(playlist));
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                state = FileState.DONE;
            } catch (JSONException e) {
                state = FileState.FAILED;
                throw new IOException(e);
            }
        }

        /**
         * Only the list's fields and each item's uri, source and tags are written, not the current
         * index or player state, so a reopened list has no current item and is Stopped.
         */
        private static JSONObject toJson(Playlist playlist) throws JSONException {
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items) {
                items.put(new JSONObject().put("uri", item.uri).put("source", item.source.name())
                        .put("title", item.title).put("description", item.description)
                        .put("artist", item.artist).put("album", item.album).put("year", item.year));
            }
            // Modes and sources are stored by their enum names, so renaming a constant makes older
            // files fail to read.
            return new JSONObject().put("id", playlist.id).put("title", playlist.title)
                    .put("description", playlist.description).put("album", playlist.album)
                    .put("author", playlist.author).put("artwork", playlist.artwork)
                    .put("folder", playlist.folder).put("shuffleMode", playlist.shuffleMode.name())
                    .put("repeatMode", playlist.repeatMode.name()).put("items", items);
        }

        /**
         * id, the two modes, items and each item's uri and source are required and throw
         * JSONException when absent; the other fields fall back to "".
         */
        private static Playlist fromJson(JSONObject json) throws JSONException {
            Playlist playlist = new Playlist();
            playlist.id = json.getString("id");
            playlist.title = json.optString("title");
            playlist.description = json.optString("description");
            playlist.album = json.optString("album");
            playlist.author = json.optString("author");
            playlist.artwork = json.optString("artwork");
            playlist.folder = json.optString("folder");
            playlist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
            playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                AudioItem audioItem = new AudioItem(item.getString("uri"), AudioItem.Source.valueOf(item.getString("source")),
                        item.optString("title"), item.optString("description"));
                audioItem.artist = item.optString("artist");
                audioItem.album = item.optString("album");
                audioItem.year = item.optString("year");
                playlist.items.add(audioItem);
            }
            return playlist;
        }
    }
}
