/*
 * Reads each row straight from the Playlist, holding no copy, so changes to its tracks or current
 * index show only after notifyDataSetChanged, which setPlaylist calls. A null playlist reports
 * zero rows. A recycled row is refilled in full, the icon's visibility included, so it never keeps
 * a stale now-playing mark.
 */
package com.CyleRia.OumKalthoum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The rows of an album's track list: each row of the album's row layout shows a track's title
 * (android.R.id.text1), its description (android.R.id.text2) and, on the playlist's current
 * track, the now-playing mark (android.R.id.icon).
 */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutResId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    /** Shows another playlist, or the same one after its tracks changed. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    /** The AudioItem of the row. */
    @Override
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever tracks are added before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutResId, parent, false);
        AudioItem item = playlist.getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not it is the
        // current track.
        row.findViewById(android.R.id.icon).setVisibility(
                playlist.isCurrentIndex(position) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
