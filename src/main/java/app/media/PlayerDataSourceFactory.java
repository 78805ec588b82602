package app.media;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

/**
 * Data sources of the audio and video players.
 */
public class PlayerDataSourceFactory {

    /**
     * Opens local files, assets and content uris directly and network uris through the given
     * (caching) upstream factory.
     */
    public static class PlayerDataSourceConfig implements DataSource.Factory {
        public final Context context;
        public final DataSource.Factory upstreamFactory;
        public final MediaCallback callback;

        public PlayerDataSourceConfig(Context context, DataSource.Factory upstreamFactory, MediaCallback callback) {
            this.context = context.getApplicationContext();
            this.upstreamFactory = upstreamFactory;
            this.callback = callback;
        }

        @Override
        public DataSource createDataSource() {
            return new DefaultDataSource(context, upstreamFactory.createDataSource());
        }
    }
}
