/*
 * Shows the collage templets as a horizontal list of small square icons, one cell drawn as one
 * filled rectangle. Each bind draws a fresh icon bitmap, coloured by whether the templet is the
 * selected one. Clicks go to one shared listener, which finds the templet through the item view's
 * tag.
 */
package com.miritix.camera.android.collage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritix.camera.android.collage.model.Templet;
import com.miritix.camera.android.util.DensityUtil;

import java.util.List;

/**
 * The templets as small drawings of their cells; the selected one is drawn in the accent colour.
 * A tap goes to the click listener with the templet as the view's tag.
 */
public class TempletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * ARGB colours: the accent for the selected icon and grey for all others.
     */
    private static final int SELECTED = 0xFFFD3987, NORMAL = 0xFFA8A8A8;
    private final Context context;
    private final List<Templet> templets;
    private final View.OnClickListener listener;
    private Templet selected;
    private final int size;

    public TempletAdapter(Context context, List<Templet> templets, View.OnClickListener listener) {
        this.context = context;
        this.templets = templets;
        this.listener = listener;
        // The first templet starts as selected, so its icon is drawn in the accent colour on the
        // first bind; an empty list leaves nothing highlighted.
        this.selected = templets.isEmpty() ? null : templets.get(0);
        // 48dp in pixels, used both as the item size and as the icon bitmap size.
        this.size = DensityUtil.dpToPx(context, 48);
    }

    /**
     * The selection is matched by identity in onBindViewHolder, and notifyDataSetChanged rebinds
     * every item, so the old icon turns grey and the new one turns to the accent colour.
     */
    public void setSelectedTemplet(Templet templet) {
        selected = templet;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setOnClickListener(listener);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Templet templet = templets.get(position);
        // The tag is set on every bind because a recycled holder can be bound to a different
        // position.
        holder.itemView.setTag(templet);
        ((ImageView) holder.itemView).setImageBitmap(drawIcon(templet, templet == selected ? SELECTED : NORMAL));
    }

    private Bitmap drawIcon(Templet templet, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // Each cell is inset by gap on all four sides, so neighbouring cells are 2*gap apart; e.g.
        // size 144px gives gap 6px.
        float gap = size / 24f;
        for (int i = 0; i < templet.getNumber(); i++) {
            RectF cell = templet.getCell(i);
            canvas.drawRect(cell.left * size + gap, cell.top * size + gap, cell.right * size - gap, cell.bottom * size - gap, paint);
        }
        return bitmap;
    }

    @Override
    public int getItemCount() {
        return templets.size();
    }
}
