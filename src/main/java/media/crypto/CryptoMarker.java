/*
 * Empty interface carrying the NonNullApi annotation, with no members.
 */
package media.crypto;

import com.google.android.exoplayer2.util.NonNullApi;

@NonNullApi
public interface CryptoMarker {
}
