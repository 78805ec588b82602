package media;

import android.util.Pair;
import android.view.View;

/**
 * Measures and lays out a video view inside its root, and moves it in and out of full screen.
 */
public interface VideoContainer {
    Pair<Integer, Integer> measure(int widthMeasureSpec, int heightMeasureSpec);

    View getVideoView();

    void setVideoView(View videoView);

    boolean layout(boolean changed, int l, int t, int r, int b);

    boolean exitFullscreen();

    void release();

    void pause();

    void enterFullscreen();

    void deactivate();
}
