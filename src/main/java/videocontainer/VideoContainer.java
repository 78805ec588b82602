package videocontainer;

import android.view.View;

/**
 * A layout that holds a video view and controls its playback.
 */
public interface VideoContainer {
    View getVideoView();

    void setVideoView(View videoView);

    boolean isPlaying();

    void resume();

    void pause();

    void stop();
}
