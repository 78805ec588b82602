/*
 * Rearranges or drops channels of 16-bit PCM audio according to an int channel map, as an
 * ExoPlayer audio processor. setChannelMap only stores a pending map. onConfigure checks it
 * against the input format and picks the output format, onFlush makes it the active map that
 * queueInput uses, and onReset clears both. A new map therefore takes effect only after configure
 * and flush.
 */
package audio.channel;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.audio.AudioProcessor.AudioFormat;
import com.google.android.exoplayer2.audio.BaseAudioProcessor;
import com.google.android.exoplayer2.audio.AudioProcessor.UnhandledAudioFormatException;
import com.google.android.exoplayer2.util.Assertions;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.nio.ByteBuffer;

public final class ChannelMappingProcessor extends BaseAudioProcessor {

  @Nullable public int[] pendingChannelMap;
  @Nullable public int[] activeChannelMap;

  @Override
  public void queueInput(ByteBuffer inputBuffer) {
    int[] activeChannelMap = Assertions.checkNotNull(this.activeChannelMap);

    int position = inputBuffer.position();
    int limit = inputBuffer.limit();

    // Example: stereo input has 4 bytes per frame, so 400 bytes make 100 frames, and map {1} gives
    // mono output of 2 bytes per frame, or 200 bytes.
    int frameCount = (limit - position) / inputAudioFormat.bytesPerFrame;
    int outputSize = frameCount * outputAudioFormat.bytesPerFrame;
    ByteBuffer buffer = replaceOutputBuffer(outputSize);

    while (position < limit) {
      for (int channelIndex : activeChannelMap) {
        // Each sample is 2 bytes, so channel c of a frame sits at offset 2*c, and map {1,0} swaps
        // left and right.
        buffer.putShort(inputBuffer.getShort(position + 2 * channelIndex));
      }
      position += inputAudioFormat.bytesPerFrame;
    }
    // Marks the whole input as consumed, and flip readies the output for reading.
    inputBuffer.position(limit);
    buffer.flip();
  }

  @Override
  @CanIgnoreReturnValue
  public AudioFormat onConfigure(AudioFormat inputAudioFormat)
      throws UnhandledAudioFormatException {
    int[] channelMap = pendingChannelMap;
    if (channelMap == null) {
      // With no map, NOT_SET leaves the processor inactive.
      return AudioFormat.NOT_SET;
    }

    // Only 16-bit PCM (encoding 2) is supported
    if (inputAudioFormat.encoding != 2) {
      throw new UnhandledAudioFormatException(inputAudioFormat);
    }

    // The map is active if the channel count changes or any index differs from its position, so
    // identity {0,1} on stereo passes audio through unchanged.
    boolean active = inputAudioFormat.channelCount != channelMap.length;
    for (int i = 0; i < channelMap.length; i++) {
      int channelIndex = channelMap[i];
      if (channelIndex >= inputAudioFormat.channelCount) {
        throw new UnhandledAudioFormatException(inputAudioFormat);
      }
      active |= (channelIndex != i);
    }

    return active
        ? new AudioFormat(inputAudioFormat.sampleRate, channelMap.length, 2)
        : AudioFormat.NOT_SET;
  }

  @Override
  public void onFlush() {
    activeChannelMap = pendingChannelMap;
  }

  @Override
  public void onReset() {
    activeChannelMap = null;
    pendingChannelMap = null;
  }

  public void setChannelMap(@Nullable int[] outputChannels) {
    pendingChannelMap = outputChannels;
  }
}
