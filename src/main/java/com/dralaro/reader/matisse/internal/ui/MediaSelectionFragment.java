/*
 * Shows one album's media as a grid. The view is a plain RecyclerView, the adapter is tied to the
 * host activity's shared selection and listeners, and the items are queried on a worker thread and
 * handed to the adapter on the main thread. The host activity must implement SelectionProvider,
 * because the cast in onViewCreated has no fallback. The preview screen also uses loadAlbumItems,
 * so both screens show the same media in the same order, apart from the capture cell.
 */
package com.dralaro.reader.matisse.internal.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.reader.matisse.internal.entity.Album;
import com.dralaro.reader.matisse.internal.entity.Item;
import com.dralaro.reader.matisse.internal.ui.adapter.AlbumMediaAdapter;

import java.util.ArrayList;
import java.util.List;

import app.picker.PickerConfig;
import selection.AdHelper;

/**
 * 一个相册的媒体网格页；已选集合由宿主页（SelectionProvider）提供
 */
public class MediaSelectionFragment extends Fragment {
    public static final String EXTRA_ALBUM = "extra_album";

    public interface SelectionProvider {
        AdHelper provideSelectedItemCollection();
    }

    public RecyclerView recyclerView;
    public AlbumMediaAdapter adapter;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The album travels as a Parcelable argument, so it survives fragment recreation.
     */
    public static MediaSelectionFragment newInstance(Album album) {
        MediaSelectionFragment fragment = new MediaSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_ALBUM, album);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setHasFixedSize(true);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();
        PickerConfig config = PickerConfig.getDefault();
        // Uses at least one column, so a zero or negative setting cannot cause a division by zero.
        // Each cell is the screen width divided by the column count, such as 1080 / 4 = 270
        // pixels.
        int spanCount = Math.max(1, config.gridSpanCount);
        int imageResize = context.getResources().getDisplayMetrics().widthPixels / spanCount;

        AdHelper selection = ((SelectionProvider) requireActivity()).provideSelectedItemCollection();
        adapter = new AlbumMediaAdapter(context, selection, imageResize);
        // Each listener is registered only when the host activity implements that interface.
        if (requireActivity() instanceof AlbumMediaAdapter.CheckStateListener) {
            adapter.registerCheckStateListener((AlbumMediaAdapter.CheckStateListener) requireActivity());
        }
        if (requireActivity() instanceof AlbumMediaAdapter.OnMediaClickListener) {
            adapter.registerOnMediaClickListener((AlbumMediaAdapter.OnMediaClickListener) requireActivity());
        }
        if (requireActivity() instanceof AlbumMediaAdapter.OnItemClickListener) {
            adapter.registerOnItemClickListener((AlbumMediaAdapter.OnItemClickListener) requireActivity());
        }
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        recyclerView.setAdapter(adapter);

        final Album album = getArguments() == null ? null : getArguments().getParcelable(EXTRA_ALBUM);
        final ContentResolver resolver = context.getContentResolver();
        // The camera cell appears only in the all-media album, and only when capture is enabled in
        // the config.
        final boolean capture = album != null && album.isAll() && config.captureEnabled;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Item> items = new ArrayList<>();
                if (capture) {
                    // A placeholder with id ITEM_ID_CAPTURE and no URI or MIME type. It is added
                    // first, so it fills the first grid cell.
                    Item captureItem = new Item();
                    captureItem.id = Item.ITEM_ID_CAPTURE;
                    items.add(captureItem);
                }
                items.addAll(loadAlbumItems(resolver, album));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroyView sets adapter to null, so a load that finishes after the
                        // view is gone or after detaching is dropped.
                        if (adapter != null && isAdded()) {
                            adapter.setItems(album, items);
                        }
                    }
                });
            }
        }, "MediaSelection").start();
    }

    /**
     * 查询相册中的媒体，按添加时间倒序；“全部”相册不按目录过滤
     */
    public static List<Item> loadAlbumItems(ContentResolver resolver, Album album) {
        List<Item> items = new ArrayList<>();
        boolean videoOnly = PickerConfig.getDefault().isVideoOnly();
        Uri contentUri = videoOnly ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = null;
        String[] args = null;
        // A null album or the all-media album is queried with no folder filter. Any other album is
        // filtered by its bucket id.
        if (album != null && !album.isAll()) {
            selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
            args = new String[]{album.getId()};
        }
        Cursor cursor = null;
        try {
            // A null projection returns all columns, so Item.valueOf can find the optional
            // duration and data columns.
            cursor = resolver.query(contentUri, null, selection, args, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                // Item.valueOf throws if a required column is missing. The catch below handles
                // that exception, and the items read so far are returned.
                items.add(Item.valueOf(cursor));
            }
        } catch (Exception ignored) {
            // 没有读取权限或媒体库不可用时返回空列表
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    public void refreshMediaGrid() {
        // Redraws every cell, for example to update check marks after the selection changed
        // elsewhere. Does nothing once the view is destroyed.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }
}
