/*
 * Binds each album cursor row to a list item showing the name, item count, a cover thumbnail and a
 * selection mark. The mark appears only on the row whose id equals the one stored by
 * setSelectedAlbumId.
 */
package app.album;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dralaro.reader.matisse.internal.entity.Album;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.picker.PickerConfig;

public class AlbumAdapter extends CursorAdapter {
    /**
     * One rounded background drawable, built once per adapter and passed to the thumbnail load of
     * every row.
     */
    public final Drawable roundBg = ImageUtil.getShapeRoundBg(0, 0, 0, ResourceUtil.getColor(R.color.Bg_FloatContentCard));
    public String selectedAlbumId;

    public AlbumAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    /**
     * Only stores the id; rows already on screen change only when they are bound again.
     */
    public void setSelectedAlbumId(String selectedAlbumId) {
        this.selectedAlbumId = selectedAlbumId;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Album album = Album.valueOf(cursor);
        TextView tvAlbumName = view.findViewById(R.id.tv_album_name);
        tvAlbumName.setText(album.getDisplayName());

        TextView tvAlbumCount = view.findViewById(R.id.tv_album_count);
        tvAlbumCount.setText(String.valueOf(album.getCount()));

        PickerConfig config = PickerConfig.getDefault();
        config.imageEngine.loadThumbnail(
                context,
                ResourceUtil.getDimen(R.dimen.dp_50),
                roundBg,
                (RoundImageView) view.findViewById(R.id.riv_album),
                album.getCoverUri());
        // TextUtils.equals is null-safe, so a null selected id matches only an album whose id is
        // also null.
        boolean isSelected = TextUtils.equals(selectedAlbumId, album.getId());
        // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift
        // between selected and unselected rows.
        view.findViewById(R.id.iv_select).setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list attaches the returned row itself; the parent only
        // supplies layout params.
        return LayoutInflater.from(context).inflate(R.layout.album_list_item, parent, false);
    }
}
