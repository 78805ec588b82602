/*
 * Backs a RecyclerView grid of album entries. A capture entry becomes a plain square TextView, and
 * every other item becomes a MediaGrid cell. setItems replaces the list and redraws everything,
 * and binding wires each cell back to this adapter as its click listener. Check clicks add or
 * remove items in the shared selectedCollection, capped by the picker config's maxSelectableCount,
 * then redraw the grid and notify checkStateListener. Thumbnail clicks go to onItemClickListener
 * in single mode and to onMediaClickListener otherwise; each listener is optional and skipped when
 * null.
 */
package com.dralaro.reader.matisse.internal.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.reader.matisse.internal.entity.Album;
import com.dralaro.reader.matisse.internal.entity.Item;
import com.dralaro.reader.matisse.internal.ui.widget.MediaGrid;
import com.dralaro.reader.matisse.internal.ui.widget.CheckView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import app.permission.ToastUtil;
import app.picker.PickerConfig;
import selection.AdHelper;

/**
 * 相册媒体网格：拍照入口 + 媒体格子；勾选写入已选集合，点击预览或（单选时）直接选中
 */
public class AlbumMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MediaGrid.OnMediaClickListener {
    /**
     * View type ids returned by getItemViewType; onCreateViewHolder only tests for the capture id
     * and builds a MediaGrid for any other type.
     */
    public static final int VIEW_TYPE_CAPTURE = 0x01;
    public static final int VIEW_TYPE_MEDIA = 0x02;

    public interface CheckStateListener {
        void onUpdate();
    }

    public interface OnMediaClickListener {
        void onMediaClick(Album album, Item item, int adapterPosition);

        void requestCapture();
    }

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    /**
     * Shared selection store: it is read when each cell's check state is bound and changed only in
     * onCheckClick.
     */
    public final AdHelper selectedCollection;
    public final List<Item> items = new ArrayList<>();
    /**
     * Side length given to the capture square's LayoutParams and to every thumbnail's params.
     */
    public final int imageResize;
    public Album album;
    public CheckStateListener checkStateListener;
    public OnMediaClickListener onMediaClickListener;
    public OnItemClickListener onItemClickListener;

    /**
     * The context argument is not kept.
     */
    public AlbumMediaAdapter(Context context, AdHelper selectedCollection, int imageResize) {
        this.selectedCollection = selectedCollection;
        this.imageResize = imageResize;
    }

    /**
     * Copies newItems into the adapter's own list, so later changes to the caller's list don't
     * reach the grid; a null list leaves the grid empty. A full notifyDataSetChanged is used
     * because old and new positions are not compared.
     */
    public void setItems(Album album, List<Item> newItems) {
        this.album = album;
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void registerCheckStateListener(CheckStateListener listener) {
        checkStateListener = listener;
    }

    public void registerOnMediaClickListener(OnMediaClickListener listener) {
        onMediaClickListener = listener;
    }

    public void registerOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Chooses per position from Item.isCapture, so the capture entry can sit anywhere in the
        // list.
        return items.get(position).isCapture() ? VIEW_TYPE_CAPTURE : VIEW_TYPE_MEDIA;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CAPTURE) {
            TextView captureView = new TextView(parent.getContext());
            captureView.setGravity(Gravity.CENTER);
            captureView.setText("拍照");
            captureView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            captureView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_FloatContentCard));
            captureView.setLayoutParams(new RecyclerView.LayoutParams(imageResize, imageResize));
            captureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMediaClickListener != null) {
                        onMediaClickListener.requestCapture();
                    }
                }
            });
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view
            // without caching any child views.
            return new RecyclerView.ViewHolder(captureView) {
            };
        }
        MediaGrid grid = new MediaGrid(parent.getContext());
        return new RecyclerView.ViewHolder(grid) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Item item = items.get(position);
        // The capture view is fully set up when it is created, so there is nothing to bind.
        if (item.isCapture()) {
            return;
        }
        MediaGrid grid = (MediaGrid) holder.itemView;
        boolean single = isSingleMode();
        // Passes the single-mode flag in both polarities, plus the holder, which MediaGrid hands
        // back in its click callbacks.
        grid.setParams(new MediaGrid.ThumbnailParams(imageResize, new ColorDrawable(ResourceUtil.getColor(R.color.Bg_FloatContentCard)),
                !single, single, holder));
        grid.setItem(item);
        grid.setListener(this);
        // Check state is re-read from selectedCollection on every bind, so the full rebind after
        // onCheckClick keeps every cell in step.
        grid.setChecked(selectedCollection.isSelected(item));
    }

    /**
     * Single mode when multi-select is off or the limit is exactly 1; for example, multiSelect
     * true with maxSelectableCount 1 still counts as single.
     */
    private boolean isSingleMode() {
        PickerConfig config = PickerConfig.getDefault();
        return !config.multiSelect || config.maxSelectableCount == 1;
    }

    @Override
    public void onThumbnailClick(ImageView thumbnail, Item item, RecyclerView.ViewHolder holder) {
        // Single mode picks the item at once; otherwise the album, item and adapter position go to
        // onMediaClickListener.
        if (isSingleMode()) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item);
            }
        } else if (onMediaClickListener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION if the holder is no longer bound
            // to a position.
            onMediaClickListener.onMediaClick(album, item, holder.getAdapterPosition());
        }
    }

    @Override
    public void onCheckClick(CheckView checkView, Item item, RecyclerView.ViewHolder holder) {
        // Removing a selection is never limited; only adding checks the cap.
        if (selectedCollection.isSelected(item)) {
            selectedCollection.remove(item);
        } else {
            int max = PickerConfig.getDefault().maxSelectableCount;
            // With max 9 and 9 already chosen, 9 >= 9 shows the toast and returns, leaving the
            // selection unchanged with no redraw and no listener call.
            if (selectedCollection.count() >= max) {
                ToastUtil.showToast("最多只能选择" + max + "张");
                return;
            }
            selectedCollection.add(item);
        }
        // Rebinds every cell so each one re-reads its state from selectedCollection.
        notifyDataSetChanged();
        if (checkStateListener != null) {
            checkStateListener.onUpdate();
        }
    }
}
