/*
 * Shows a list of Album buckets in a RecyclerView and forwards taps to an OnItemActionListener. In
 * normal mode a tap reports onItemClick. In select mode a tap flips the album's checked flag,
 * rebinds all items and reports onItemSelect. The selection lives on the Album objects themselves,
 * so it survives setItems only when the same objects are passed again.
 */
package com.miritix.camera.android.gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.R;
import com.miritix.camera.android.gallery.holder.AlbumViewHolder;
import com.miritix.camera.android.gallery.model.Album;

import java.util.ArrayList;

/**
 * Grid of albums (media-store buckets). A tap opens the album, or in select mode checks it.
 */
public class GalleryAdapter extends RecyclerView.Adapter<AlbumViewHolder> {

    public interface OnItemActionListener {
        void onItemClick(Album bucket);

        void onItemSelect(Album bucket);
    }

    private final Context context;
    private ArrayList<Album> albums;
    /**
     * Passed unchanged to each holder's bind, which decides what it means.
     */
    private final int type;
    private boolean selectMode;
    private OnItemActionListener listener;

    public GalleryAdapter(Context context, ArrayList<Album> albums, int type) {
        this.context = context;
        this.albums = albums;
        this.type = type;
    }

    /**
     * The list is kept by reference, so later changes to it show only after a notify call.
     */
    public void setItems(ArrayList<Album> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Every item is rebound so each holder can show or hide its check state.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gallery_album_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        final Album album = albums.get(position);
        holder.bind(context, position, album, selectMode, type);
        // A fresh listener is set on each bind and captures that position's album, so a recycled
        // view never acts on an old album.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing, even in select mode, and the checked flag
                // stays as it was.
                if (listener == null) {
                    return;
                }
                if (selectMode) {
                    album.setChecked(!album.isChecked());
                    notifyDataSetChanged();
                    listener.onItemSelect(album);
                } else {
                    listener.onItemClick(album);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }
}
