/*
 * Shows a full-screen pager over the media of one album, lets the user check or uncheck the item
 * on screen, and returns the selection to the caller. The starting selection and collection type
 * come from the saved state on recreation and otherwise from the intent's default bundle. The
 * album items are loaded on a worker thread and swapped into the pager on the main thread, which
 * then jumps to the tapped item. The back text and the system back key return the selection with
 * apply false, and the done text returns it with apply true; both use RESULT_OK.
 */
package com.dralaro.reader.matisse.internal.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dralaro.reader.matisse.internal.entity.Album;
import com.dralaro.reader.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

import app.permission.ToastUtil;
import app.picker.PickerConfig;

/**
 * 相册大图预览：左右翻看相册中的媒体，可勾选/取消，完成时把所选结果交回选择页
 */
public class AlbumPreviewActivity extends AppCompatActivity {
    public static final String EXTRA_ALBUM = "extra_album";
    public static final String EXTRA_ITEM = "extra_item";
    public static final String EXTRA_DEFAULT_BUNDLE = "extra_default_bundle";
    public static final String EXTRA_RESULT_BUNDLE = "extra_result_bundle";
    public static final String EXTRA_RESULT_APPLY = "extra_result_apply";
    public static final String EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";
    public static final String STATE_SELECTION = "state_selection";
    public static final String STATE_COLLECTION_TYPE = "state_collection_type";

    /**
     * Filled only on the main thread once loading ends. The pager adapter reads its size and
     * contents directly.
     */
    public final List<Item> items = new ArrayList<>();
    /**
     * Replaced by the restored list when one exists, and passed back as it is in the result.
     */
    public ArrayList<Item> selected = new ArrayList<>();
    public int collectionType;
    public boolean originalEnable;
    public ViewPager viewPager;
    public TextView checkView;
    public TextView applyView;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Saved state takes priority over the intent, so checks made before a recreation are not
        // replaced by the starting selection.
        Bundle defaultBundle = savedInstanceState != null ? savedInstanceState : intent.getBundleExtra(EXTRA_DEFAULT_BUNDLE);
        if (defaultBundle != null) {
            ArrayList<Item> list = defaultBundle.getParcelableArrayList(STATE_SELECTION);
            if (list != null) {
                selected = list;
            }
            collectionType = defaultBundle.getInt(STATE_COLLECTION_TYPE, 0);
        }
        // Read only from the intent and returned unchanged.
        originalEnable = intent.getBooleanExtra(EXTRA_RESULT_ORIGINAL_ENABLE, false);
        setContentView(createContentView());

        final Album album = intent.getParcelableExtra(EXTRA_ALBUM);
        final Item current = intent.getParcelableExtra(EXTRA_ITEM);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Item> albumItems = MediaSelectionFragment.loadAlbumItems(getContentResolver(), album);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the activity is already finishing when loading ends.
                        if (isFinishing()) {
                            return;
                        }
                        items.clear();
                        items.addAll(albumItems);
                        // If the query returned nothing, for example without read permission, only
                        // the tapped item is shown so the pager is not empty.
                        if (items.isEmpty() && current != null) {
                            items.add(current);
                        }
                        viewPager.getAdapter().notifyDataSetChanged();
                        // indexOf relies on Item.equals. An item that is not found gives -1, which
                        // is clamped to page 0.
                        int index = current == null ? 0 : Math.max(0, items.indexOf(current));
                        // updateViews is called directly because onPageSelected does not fire when
                        // the pager is already on that page, such as index 0.
                        viewPager.setCurrentItem(index, false);
                        updateViews();
                    }
                });
            }
        }, "AlbumPreview").start();
    }

    private View createContentView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        viewPager = new ViewPager(this);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(AlbumPreviewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView);
                // Each page loads its image at the screen width, such as 1080 pixels on a display
                // 1080 pixels wide, through the configured image engine.
                int size = getResources().getDisplayMetrics().widthPixels;
                PickerConfig.getDefault().imageEngine.loadThumbnail(AlbumPreviewActivity.this, size, null, imageView, items.get(position).getContentUri());
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Pages are the ImageViews that instantiateItem returns, so the cast matches the
                // identity check in isViewFromObject.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateViews();
            }
        });
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 16dp converted to pixels, which is 48 at density 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        TextView backView = createText("返回");
        backView.setPadding(padding, padding, padding, padding);
        backView.setOnClickListener(v -> sendBackResult(false));
        root.addView(backView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        LinearLayout bottomBar = new LinearLayout(this);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setPadding(padding, padding, padding, padding);
        checkView = createText("");
        checkView.setOnClickListener(v -> toggleCurrent());
        bottomBar.addView(checkView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        applyView = createText("");
        applyView.setOnClickListener(v -> sendBackResult(true));
        bottomBar.addView(applyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bottomBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    private TextView createText(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        return textView;
    }

    private void toggleCurrent() {
        if (items.isEmpty()) {
            return;
        }
        // Acts on the page now on screen. The list is not empty here, so the index is valid.
        Item item = items.get(viewPager.getCurrentItem());
        if (selected.contains(item)) {
            selected.remove(item);
        } else {
            // Adding is refused once the selection holds the configured maximum. With a maximum of
            // 9, a tenth check shows a toast and changes nothing. Removal has no limit.
            int max = PickerConfig.getDefault().maxSelectableCount;
            if (selected.size() >= max) {
                ToastUtil.showToast("最多只能选择" + max + "张");
                return;
            }
            selected.add(item);
        }
        updateViews();
    }

    private void updateViews() {
        // The check label follows whether the current item is selected. The done label shows the
        // count, so 3 selected items give done with (3), and done is disabled while nothing is
        // selected.
        boolean checked = !items.isEmpty() && selected.contains(items.get(viewPager.getCurrentItem()));
        checkView.setText(checked ? "已选" : "选择");
        applyView.setText(selected.isEmpty() ? "完成" : "完成(" + selected.size() + ")");
        applyView.setEnabled(!selected.isEmpty());
    }

    private void sendBackResult(boolean apply) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The list and type go back in a bundle that uses the same keys as the incoming one, so
        // the caller can read it the same way.
        bundle.putParcelableArrayList(STATE_SELECTION, selected);
        bundle.putInt(STATE_COLLECTION_TYPE, collectionType);
        intent.putExtra(EXTRA_RESULT_BUNDLE, bundle);
        intent.putExtra(EXTRA_RESULT_APPLY, apply);
        intent.putExtra(EXTRA_RESULT_ORIGINAL_ENABLE, originalEnable);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the keys onCreate reads, so the saved bundle can stand in for the default
        // bundle.
        outState.putParcelableArrayList(STATE_SELECTION, selected);
        outState.putInt(STATE_COLLECTION_TYPE, collectionType);
    }

    @Override
    public void onBackPressed() {
        // The system back key acts like the back text: the selection is returned with apply false
        // rather than discarded.
        sendBackResult(false);
    }
}
