/*
 * Subclasses Glide's RequestManager so that every request it starts is a GlideRequest. The as
 * method creates one directly, and the other overrides call the superclass and narrow its result
 * by cast. The casts hold because RequestManager builds asBitmap, asDrawable, downloadOnly and
 * load through as, which is overridden here.
 */
package app.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.io.File;

/**
 * The app's Glide request manager (what Glide's annotation processor generates as GlideRequests):
 * its requests are GlideRequests, so the app's request options apply. Glide.with returns it
 * because GeneratedAppGlideModuleImpl installs its factory.
 */
public class LoginHelper extends RequestManager {

    public LoginHelper(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode,
                       @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @NonNull
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // The glide and context fields are the protected fields RequestManager sets in its
        // constructor. Passing this binds the request to this manager's lifecycle.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    @NonNull
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    @NonNull
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    @NonNull
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    @Override
    @NonNull
    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }
}
