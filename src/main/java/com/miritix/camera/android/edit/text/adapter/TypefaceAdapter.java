/*
 * Lists fonts in a RecyclerView, coloring the selected label and showing a download button or a
 * progress ring for fonts not yet downloaded. The selection is an index that changes only through
 * selectPosition() or selectItem(); clicks go straight to the outer listener, which must call one
 * of these for the color to change. Each holder re-registers one DownloadCallback on every bind,
 * so DownloadManager progress updates whichever font it shows. bind() sets the label tag to the
 * font name, which TypefaceDecoder checks before applying a decoded typeface.
 */
package com.miritix.camera.android.edit.text.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.database.text.FontItem;
import com.miritix.camera.android.download.DownloadCallback;
import com.miritix.camera.android.download.DownloadCallbackAdapter;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.edit.text.decode.TypefaceDecoder;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.List;

public class TypefaceAdapter extends RecyclerView.Adapter {

    private TypefaceDecoder decoder;
    private Context context;
    private List<FontItem> items;
    private View.OnClickListener clickListener;


    private int selectedPosition;


    public TypefaceAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        // -1 means no font is selected, so every item binds with the unselected color until a
        // position is chosen.
        selectedPosition = -1;
    }

    public void setItems(List<FontItem> items) {
        this.items = items;
    }

    public void setDecoder(TypefaceDecoder decoder) {
        this.decoder = decoder;
    }

    /**
     * Notifies the old and the new index so both rebind with the matching color. For example,
     * moving from 1 to 3 rebinds item 1 unselected and item 3 selected.
     */
    public void selectPosition(int position) {
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    /**
     * indexOf compares with equals(). A font not in the list gives -1, which leaves every item
     * unselected.
     */
    public void selectItem(FontItem font) {
        selectPosition(items.indexOf(font));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TypefaceViewHolder(LayoutInflater.from(context).inflate(R.layout.typeface_item, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TypefaceViewHolder templetViewHolder = (TypefaceViewHolder) holder;
        FontItem fontBean = items.get(position);
        templetViewHolder.bind(decoder, fontBean, clickListener);
        if (selectedPosition == position) {
            templetViewHolder.setSelectedStyle();
        } else {
            templetViewHolder.setUnselectedStyle();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class TypefaceViewHolder extends RecyclerView.ViewHolder {

        ImageView downloadButton;
        ProgressCircleView progressView;
        TextView label;

        DownloadCallback downloadCallback;


        Context context;


        public TypefaceViewHolder(@NonNull View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.text);
            downloadButton = (ImageView) itemView.findViewById(R.id.download_button);
            progressView = (ProgressCircleView) itemView.findViewById(R.id.download_progress);
            context = label.getContext();

            // Starts the download for the font stored in the tag and shows the ring at once; later
            // updates come from downloadCallback.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FontItem fontBean = (FontItem) v.getTag();
                    DownloadManager.getInstance().startFontDownload(fontBean, null);
                    downloadButton.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                }
            });


            // One callback per holder, kept so bind() can remove the earlier registration before
            // adding the new one.
            downloadCallback = createDownloadCallback();
        }

        public void setSelectedStyle() {
            label.setTextColor(context.getResources().getColor(R.color.edit_text_typeface_selected_color));
        }

        public void setUnselectedStyle() {
            label.setTextColor(context.getResources().getColor(R.color.edit_text_typeface_unselected_color));

        }

        public void bind(TypefaceDecoder decoder, FontItem font, View.OnClickListener clickListener) {
            itemView.setTag(font);
            downloadButton.setTag(font);
            // The font name in this tag is the key TypefaceDecoder compares against, so a typeface
            // decoded for a font this label no longer shows is dropped.
            label.setTag(font.getName());
            // The listener is set again on every bind; the clicked font can be read from the item
            // view's tag.
            itemView.setOnClickListener(clickListener);

            if (font.isDownloaded()) {
                downloadButton.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            }

            // Without a cached typeface, the label gets the default at once and the decoded one
            // arrives later on the main thread.
            decoder.loadTypeface(label, font);
            DownloadManager.getInstance().removeListener(downloadCallback);
            DownloadManager.getInstance().addListener(font.getType(), font.getDownloadUrl(), font.getPackageName(), downloadCallback);
        }


        private DownloadCallback createDownloadCallback() {
            // The label's context is cast to Activity, so holders must be inflated from an
            // Activity context.
            return new DownloadCallbackAdapter((Activity) context) {

                @Override
                public void onProgress(BaseDownloadTask task, int progress) {
                    downloadButton.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(progress);
                }

                @Override
                public void onComplete(BaseDownloadTask task) {
                    downloadButton.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                }

                @Override
                public void onError(BaseDownloadTask task, Throwable e) {
                    downloadButton.setVisibility(View.VISIBLE);
                    progressView.setProgress(0);
                    progressView.setVisibility(View.GONE);

                }
            };
        }


    }
}
