/*
 * Keeps the pictures chosen in a picker as an ordered set. It can write that set to a Bundle and
 * read it back, and hand it out as items, content uris or file paths. onCreate restores the set
 * from saved state. onSaveInstanceState and toBundle write the same two keys, so a bundle from
 * either can be fed back to onCreate. add, remove and overwrite change the set. items, uris and
 * paths copy it out in selection order.
 */
package selection;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.dralaro.reader.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The pictures selected in the picker (Matisse's selected item collection): kept in selection
 * order, saved with the activity state, returned as items, content uris or file paths.
 */
public class AdHelper {

    public static final String STATE_SELECTION = "state_selection";
    public static final String STATE_COLLECTION_TYPE = "state_collection_type";
    public static final int COLLECTION_UNDEFINED = 0;

    public final Context context;
    /**
     * A LinkedHashSet keeps the order of selection and drops duplicates by Item.equals, so adding
     * an equal item again returns false.
     */
    public LinkedHashSet<Item> selected = new LinkedHashSet<>();
    public int collectionType = COLLECTION_UNDEFINED;
    /** Whether tapping the camera entry may take a picture while others are selected. */
    public boolean unselectCapture;

    public AdHelper(Context context) {
        this.context = context;
    }

    public void onCreate(Bundle state) {
        // Without saved state the set starts empty, and collectionType keeps its current value.
        if (state == null) {
            selected = new LinkedHashSet<>();
        } else {
            ArrayList<Item> saved = state.getParcelableArrayList(STATE_SELECTION);
            // A bundle without the list gives an empty selection.
            selected = saved == null ? new LinkedHashSet<Item>() : new LinkedHashSet<>(saved);
            collectionType = state.getInt(STATE_COLLECTION_TYPE, COLLECTION_UNDEFINED);
        }
    }

    public void setUnselectCapture(boolean unselectCapture) {
        this.unselectCapture = unselectCapture;
    }

    public void onSaveInstanceState(Bundle outState) {
        // The set is saved as a list in its order, so a restore keeps the selection order.
        outState.putParcelableArrayList(STATE_SELECTION, new ArrayList<>(selected));
        outState.putInt(STATE_COLLECTION_TYPE, collectionType);
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        onSaveInstanceState(bundle);
        return bundle;
    }

    public boolean add(Item item) {
        return selected.add(item);
    }

    public boolean remove(Item item) {
        return selected.remove(item);
    }

    public void overwrite(ArrayList<Item> items, int collectionType) {
        // An empty list resets the type to COLLECTION_UNDEFINED whatever type is passed in.
        this.collectionType = items.isEmpty() ? COLLECTION_UNDEFINED : collectionType;
        selected.clear();
        selected.addAll(items);
    }

    public boolean isSelected(Item item) {
        return selected.contains(item);
    }

    public int count() {
        return selected.size();
    }

    public ArrayList<Item> items() {
        // This is a copy, so changing the returned list does not change the selection.
        return new ArrayList<>(selected);
    }

    public List<Uri> uris() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Item item : selected) {
            uris.add(item.getContentUri());
        }
        return uris;
    }

    public List<String> paths() {
        ArrayList<String> paths = new ArrayList<>();
        for (Item item : selected) {
            paths.add(item.mPath);
        }
        return paths;
    }
}
