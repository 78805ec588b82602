/*
 * Empty interface carrying ExoPlayer's NonNullApi annotation; it declares no members.
 */
package app.player2;

import com.google.android.exoplayer2.util.NonNullApi;

@NonNullApi
public interface PlayerNonNullMarker {}
