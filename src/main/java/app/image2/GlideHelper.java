/*
 * Returns the Glide request manager for a context, cast to LoginHelper.
 */
package app.image2;



import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

public final class GlideHelper {

    @NonNull
    public static LoginHelper glideWith(@NonNull Context context) {
        return (LoginHelper) Glide.with(context);
    }
}
