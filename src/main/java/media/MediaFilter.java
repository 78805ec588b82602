package media;

import android.content.Context;

import com.dralaro.reader.matisse.MimeType;
import com.dralaro.reader.matisse.internal.entity.IncapableCause;
import com.dralaro.reader.matisse.internal.entity.Item;

import java.util.Set;

/**
 * Media filter.
 */
public abstract class MediaFilter {

    public static final int MIN_SIZE = 0;
    public static final int MAX_SIZE = Integer.MAX_VALUE;
    public static final int KILOBYTE = 1024;

    /**
     * Filter items.
     *
     * @param context Context.
     * @param item    {@link Item} to filter.
     * @return Filter result.
     */
    public boolean isAcceptable(Context context, Item item) {
        for (MimeType type : getSupportedTypes()) {
            if (type.checkType(context.getContentResolver(), item.getContentUri())) {
                return true;
            }
        }
        return false;
    }

    public abstract Set<MimeType> getSupportedTypes();

    /**
     * Get the reason why an item is not acceptable.
     *
     * @param context Context.
     * @param item    {@link Item}.
     * @return Reason.
     */
    public abstract IncapableCause getFilterCause(Context context, Item item);
}
