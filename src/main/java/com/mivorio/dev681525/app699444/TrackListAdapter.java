/*
 * Shows one row per track of a Playlist, with a marker visible only on the current track. The
 * adapter holds a reference to the list, not a copy, so changes to the list appear only after a
 * notify call such as the one in setPlaylist. Taps and long presses go out through the two
 * listener interfaces, with the row's adapter position. A null playlist shows zero rows.
 */
package com.mivorio.dev681525.app699444;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a Playlist: each shows its track's title and whether it is the current one. A tap
 * selects the track; a long press opens its context menu.
 */
public class TrackListAdapter extends RecyclerView.Adapter<TrackListAdapter.RowHolder> {

    public interface TrackSelectListener {
        void onTrackSelected(int position);
    }

    public interface TrackContextMenuListener {
        void onCreateTrackContextMenu(ContextMenu menu, int position);
    }

    private final Context context;
    private final TrackSelectListener selectListener;
    private final TrackContextMenuListener menuListener;
    private final int rowLayoutRes;
    private Playlist playlist;

    public TrackListAdapter(Context context, TrackSelectListener selectListener, TrackContextMenuListener menuListener,
            Playlist playlist, int rowLayoutRes) {
        this.context = context;
        this.selectListener = selectListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Rebinds every row, which is also how a newly current track gets its marker.
        notifyDataSetChanged();
    }

    /** The item at position, or null out of range. */
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(context).inflate(rowLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // No null check is made here, because with a null playlist the count is 0 and no row is
        // ever bound.
        AudioItem item = playlist.getItem(position);
        holder.title.setText(item.title);
        // INVISIBLE rather than GONE keeps each row's layout the same whether or not the track is
        // current.
        holder.playing.setVisibility(playlist.isCurrentItem(position) ? View.VISIBLE : View.INVISIBLE);
    }

    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final View playing;

        RowHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.track_row_title);
            playing = row.findViewById(R.id.track_row_playing);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION (-1) while a row is being removed, and the
            // listener gets that value unchanged.
            selectListener.onTrackSelected(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // The listener builds the menu for the pressed row's position, which can also be -1
            // during removal.
            menuListener.onCreateTrackContextMenu(menu, getAdapterPosition());
        }
    }
}
