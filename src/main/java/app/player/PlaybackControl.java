/*
 * Playback commands AudioFocusController issues on focus, call and headset events.
 */
package app.player;

public interface PlaybackControl {

    void start();

    void pause();

    void stop();

    boolean isPlaying();
}
