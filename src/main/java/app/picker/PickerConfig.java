/*
 * Holds the options of a media picker in one shared, process-wide instance. create() takes that
 * instance from InstanceHolder, resets it through applyDefaults and returns it. Callers therefore
 * set their options after create(), and any later create() overwrites them. captureConfig and
 * captureStrategy are the only fields the reset leaves as they were. The is...Only and
 * isSingleSelectionMode checks derive the picker mode from the current field values.
 */
package app.picker;

import android.content.pm.ActivityInfo;

import androidx.annotation.StyleRes;

import com.dralaro.reader.matisse.MimeType;
import com.dralaro.reader.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.capture.CaptureConfig;
import com.dralaro.reader.matisse.internal.entity.CaptureStrategy;
import app.imageengine.ImageEngine;
import app.imageloader.Glide4Engine;
import app.permission.ToastUtil;
import media.MediaFilter;

public final class PickerConfig {

    @StyleRes
    public int themeResId;
    public int orientation;
    public boolean fixedSelection;
    public Set<MimeType> mimeTypes;
    public boolean multiSelect;
    public int gridType;
    public int gridCount;
    public boolean filterEnabled;
    public boolean showCapture;
    public int gridSpanCount;
    public int maxSelectableCount;
    public int minSelectable;
    public List<Item> selectedItems;
    public List<MediaFilter> filters;
    public float thumbnailScale;
    public ImageEngine imageEngine;
    public boolean allowPreview;
    public boolean forceRotation;
    public boolean showPreview;
    public boolean hasCrop;
    public CaptureConfig captureConfig;
    public boolean captureEnabled;
    public CaptureStrategy captureStrategy;
    public boolean showSingleMedia;
    public FileProviderConfig fileProvider;
    /** Set once create() has applied the defaults; the picker closes when it is still false. */
    public boolean hasInited;
    public boolean unselectCapture;
    public boolean showBackground;
    public boolean originalable;
    /** Largest original image, in MB, that may be picked while the original option is on. */
    public int originalMaxSize;
    public listener.SelectionListener selectionListener;
    public listener.CheckedListener checkedListener;

    /**
     * Returns the shared instance as it stands, without resetting it.
     */
    public static PickerConfig getDefault() {
        return InstanceHolder.getInstance();
    }

    public static final class InstanceHolder {
        public static final PickerConfig INSTANCE = new PickerConfig();

        public static PickerConfig getInstance() {
            return INSTANCE;
        }
    }

    /**
     * A config built directly is separate from the shared one and keeps Java defaults: hasInited
     * false, themeResId 0 and null lists.
     */
    public PickerConfig() {
    }

    public static PickerConfig create() {
        PickerConfig pickerConfig = getDefault();
        pickerConfig.applyDefaults();
        return pickerConfig;
    }

    /**
     * selectedItems gets a new empty list instead of having the old one cleared, so a list a
     * caller still holds keeps its items. hasInited is written last.
     */
    private void applyDefaults() {
        multiSelect = true;
        mimeTypes = null;
        selectedItems = new ArrayList<>();
        showCapture = true;
        filterEnabled = true;
        themeResId = -1;
        fixedSelection = true;
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        gridType = 0;
        gridCount = 0;
        filters = null;
        showPreview = true;
        hasCrop = false;
        // The authority is the app's package name followed by ".fileprovider", and the permission
        // string is "read".
        fileProvider = new FileProviderConfig(true, ToastUtil.getPackageName() + ".fileprovider", "read");
        gridSpanCount = 4;
        minSelectable = 0;
        thumbnailScale = 0.5f;
        imageEngine = new Glide4Engine();
        allowPreview = true;
        forceRotation = false;
        captureEnabled = true;
        maxSelectableCount = Integer.MAX_VALUE;
        showSingleMedia = true;
        unselectCapture = false;
        showBackground = false;
        originalable = false;
        originalMaxSize = Integer.MAX_VALUE;
        selectionListener = null;
        checkedListener = null;
        hasInited = true;
    }

    /**
     * -1 is the no-theme marker that applyDefaults writes; a config built directly holds 0 and so
     * reports a theme.
     */
    public boolean hasTheme() {
        return themeResId != -1;
    }

    /**
     * Only an exact match with the GIF set counts, and only while filterEnabled is on; null
     * mimeTypes, the default, gives false.
     */
    public boolean isGifOnly() {
        Set<MimeType> mimeTypes = MimeType.ofGif();
        if (mimeTypes != null && this.mimeTypes != null && filterEnabled) {
            return mimeTypes.equals(this.mimeTypes);
        }
        return false;
    }

    /**
     * True when every configured type is in the image set, so a mix of image types passes and any
     * non-image type fails. An empty, non-null set also returns true, because containsAll on
     * nothing holds.
     */
    public boolean isImageOnly() {
        Set<MimeType> mimeTypes = MimeType.ofImage();
        if (mimeTypes != null && this.mimeTypes != null && filterEnabled) {
            return mimeTypes.containsAll(this.mimeTypes);
        }
        return false;
    }

    /**
     * Runs the same subset test against the video set: an empty set passes and a null set fails.
     */
    public boolean isVideoOnly() {
        Set<MimeType> mimeTypes = MimeType.ofVideo();
        if (mimeTypes != null && this.mimeTypes != null && filterEnabled) {
            return mimeTypes.containsAll(this.mimeTypes);
        }
        return false;
    }

    /**
     * For example, with fixedSelection false, gridType 1 and gridCount 1, this is single mode even
     * while maxSelectableCount is still Integer.MAX_VALUE.
     */
    public boolean isSingleSelectionMode() {
        // Needs fixedSelection off, plus a selection limit of one or a 1×1 grid. With the defaults,
        // fixedSelection is true, so this returns false.
        return !fixedSelection && (maxSelectableCount == 1 || (gridType == 1 && gridCount == 1));
    }
}
