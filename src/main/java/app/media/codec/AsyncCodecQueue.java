package app.media.codec;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import com.google.android.exoplayer2.decoder.CryptoInfo;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ConditionVariable;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Moves MediaCodec input queuing onto a HandlerThread. Errors thrown there are stored in
 * pendingError and re-thrown on the caller's next queue call, not the call that caused them.
 */
@RequiresApi(23)
public class AsyncCodecQueue {

  /** Contains {@link MediaCodec.CryptoInfo} and information accepted by {@link MediaCodec} methods. */
  public static class MessageParams {

    /**
     * Allocated once per params object and reused each time the object comes back from the pool.
     * populateCryptoInfo overwrites its arrays in place when they are large enough.
     */
    public final MediaCodec.CryptoInfo cryptoInfo;

    public int inputIndex;
    public int offset;
    public int size;
    public long presentationTimeUs;
    public int flags;

    public MessageParams() {
      cryptoInfo = new MediaCodec.CryptoInfo();
    }

    /** Sets the parameters. */
    public void set(
        int inputIndex, int offset, int size, long presentationTimeUs, int flags) {
      this.inputIndex = inputIndex;
      this.offset = offset;
      this.size = size;
      this.presentationTimeUs = presentationTimeUs;
      this.flags = flags;
    }

  }

  public final MediaCodec codec;
  public final HandlerThread thread;

  public final AtomicReference<RuntimeException> pendingError;
  public final ConditionVariable conditionVariable;

  public Handler handler;

  public static final int MSG_QUEUE_INPUT_BUFFER = 0;
  public static final int MSG_QUEUE_SECURE_INPUT_BUFFER = 1;
  public static final int MSG_SYNCHRONIZE = 2;

  /**
   * Static, so one pool is shared by every instance. Access is synchronized on the deque itself in
   * obtainParams and recycleParams.
   */
  public static final @GuardedBy("MESSAGE_PARAMS_INSTANCE_POOL") ArrayDeque<MessageParams>
      messageParamsPool = new ArrayDeque<>();
  /**
   * Static, so calls to queueSecureInputBuffer are serialized across all instances, not just this
   * one.
   */
  public static final Object poolLock = new Object();
  public boolean started;

  public AsyncCodecQueue(MediaCodec codec, HandlerThread thread) {
    this(codec, thread, new ConditionVariable());
  }

  @VisibleForTesting
  public AsyncCodecQueue(
      MediaCodec codec, HandlerThread thread, ConditionVariable conditionVariable) {
    this.codec = codec;
    this.thread = thread;
    this.conditionVariable = conditionVariable;
    this.pendingError = new AtomicReference<>();
  }

  /** Starts the internal thread. */
  public void start() {
    if (!started) {
      // The thread must be started before getLooper() is called, because HandlerThread returns no
      // looper until it runs.
      thread.start();
      handler =
          new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
              processMessage(msg);
            }
          };
      started = true;
    }
  }

  /**
   * Notifies the instance that {@link MediaCodec#flush()} has been called and so any enqueued tasks
   * can be discarded.
   */
  public void flush() {
    // Before start there is no handler and nothing queued, so there is nothing to discard.
    if (started) {
      try {
        flushHandler();
      } catch (InterruptedException e) {
        // The interrupt flag is restored before wrapping, because flush() cannot throw the checked
        // InterruptedException.
        Thread.currentThread().interrupt();
        throw new IllegalStateException(e);
      }
    }
  }

  /** Throws and clears a previously set error, if any. */
  public void maybeThrowPendingError() {
    // getAndSet clears the error, so each stored error is thrown only once.
    RuntimeException error = pendingError.getAndSet(null);
    if (error != null) {
      throw error;
    }
  }

  /** Sends a message to call {@link MediaCodec#queueInputBuffer} with the given parameters. */
  public void queueInputBuffer(
      int index, int offset, int size, long presentationTimeUs, int flags) {
    // An error stored by an earlier message is thrown here, before any new work is queued.
    maybeThrowPendingError();
    MessageParams messageParams = obtainParams();
    messageParams.set(index, offset, size, presentationTimeUs, flags);
    Util.castNonNull(handler).obtainMessage(MSG_QUEUE_INPUT_BUFFER, messageParams).sendToTarget();
  }

  /** Sends a message to call {@link MediaCodec#queueSecureInputBuffer} with the given parameters. */
  public void queueSecureInputBuffer(
      int index,
      int offset,
      CryptoInfo info,
      long presentationTimeUs,
      int flags) {
    maybeThrowPendingError();
    MessageParams messageParams = obtainParams();
    // The secure path never uses size, so it is stored as 0.
    messageParams.set(index, offset, /* size= */ 0, presentationTimeUs, flags);
    // The crypto data is copied on the caller's thread, so the caller may change info after this
    // returns.
    populateCryptoInfo(info, messageParams.cryptoInfo);
    Util.castNonNull(handler).obtainMessage(MSG_QUEUE_SECURE_INPUT_BUFFER, messageParams).sendToTarget();
  }

  /** Blocks the current thread until all pending messages have been handled. */
  public void awaitMessages() throws InterruptedException {
    sendSynchronizeMessage();
  }

  /** Shuts down the instance by quitting the thread, stopping the thread. */
  public void shutdown() {
    if (started) {
      // Pending messages are discarded before the thread quits. started is reset even if start()
      // was never called.
      flush();
      thread.quit();
    }
    started = false;
  }

  /** Blocks the calling thread until the {@link #thread} has handled all pending messages. */
  private void sendSynchronizeMessage() throws InterruptedException {
    // Block the calling thread until the Handler thread has handled the message.
    conditionVariable.close();
    // The handler processes messages in order, so MSG_SYNCHRONIZE is handled only after every
    // message posted before it.
    Assertions.checkNotNull(handler).obtainMessage(MSG_SYNCHRONIZE).sendToTarget();
    conditionVariable.block();
  }

  /** Copies data from {@code cryptoInfo} into {@code frameworkCryptoInfo}. */
  public static void populateCryptoInfo(
      CryptoInfo cryptoInfo, MediaCodec.CryptoInfo frameworkCryptoInfo) {
    // Arrays are reused when large enough. A reused array may keep old entries past the new
    // length.
    frameworkCryptoInfo.numSubSamples = cryptoInfo.numSubSamples;
    frameworkCryptoInfo.numBytesOfClearData = copyOrReuseInts(cryptoInfo.numBytesOfClearData, frameworkCryptoInfo.numBytesOfClearData);
    frameworkCryptoInfo.numBytesOfEncryptedData =
        copyOrReuseInts(cryptoInfo.numBytesOfEncryptedData, frameworkCryptoInfo.numBytesOfEncryptedData);
    frameworkCryptoInfo.key = Assertions.checkNotNull(copyOrReuseBytes(cryptoInfo.key, frameworkCryptoInfo.key));
    frameworkCryptoInfo.iv = Assertions.checkNotNull(copyOrReuseBytes(cryptoInfo.iv, frameworkCryptoInfo.iv));
    frameworkCryptoInfo.mode = cryptoInfo.mode;
    if (Util.SDK_INT >= 24) {
      // Update the pattern (added in API 24).
      frameworkCryptoInfo.setPattern(
          new MediaCodec.CryptoInfo.Pattern(cryptoInfo.encryptedBlocks, cryptoInfo.clearBlocks));
    }
  }

  /**
   * Returns a copy of {@code src} in {@code dst} if {@code dst} is not null and at least as long
   * as {@code src}. Returns a copy of {@code src} in a newly allocated array otherwise.
   */
  @Nullable
  public static byte[] copyOrReuseBytes(@Nullable byte[] src, @Nullable byte[] dst) {
    // Example: a src of length 4 into a dst of length 8 overwrites entries 0..3, leaves 4..7, and
    // returns dst. A dst of length 2 gives a new array of length 4.
    if (src == null) {
      // There's nothing to copy from. Keep dst as is.
      return dst;
    } else if (dst == null || dst.length < src.length) {
      // We can't reuse dst, allocate a new array.
      return Arrays.copyOf(src, src.length);
    } else {
      // Reuse dst.
      System.arraycopy(src, 0, dst, 0, src.length);
      return dst;
    }
  }

  /**
   * Returns a copy of {@code src} in {@code dst} if {@code dst} is not null and at least as long
   * as {@code src}. Returns a copy of {@code src} in a newly allocated array otherwise.
   */
  @Nullable
  public static int[] copyOrReuseInts(@Nullable int[] src, @Nullable int[] dst) {
    // Same rule as copyOrReuseBytes. For example, a src of length 3 and a null dst give a new
    // array of length 3.
    if (src == null) {
      // There's nothing to copy from. Keep dst as is.
      return dst;
    } else if (dst == null || dst.length < src.length) {
      // We can't reuse dst, allocate a new array.
      return Arrays.copyOf(src, src.length);
    } else {
      // Reuse dst.
      System.arraycopy(src, 0, dst, 0, src.length);
      return dst;
    }
  }

  private void processMessage(Message msg) {
    MessageParams messageParams = null;
    switch (msg.what) {
      case MSG_QUEUE_INPUT_BUFFER:
        messageParams = (MessageParams) msg.obj;
        queueInputBufferInternal(
            messageParams.inputIndex,
            messageParams.offset,
            messageParams.size,
            messageParams.presentationTimeUs,
            messageParams.flags);
        break;
      case MSG_QUEUE_SECURE_INPUT_BUFFER:
        messageParams = (MessageParams) msg.obj;
        queueSecureInputBufferInternal(
            messageParams.inputIndex,
            messageParams.offset,
            messageParams.cryptoInfo,
            messageParams.presentationTimeUs,
            messageParams.flags);
        break;
      case MSG_SYNCHRONIZE:
        conditionVariable.open();
        break;
      default:
        // An unknown code is stored as an error whose message is the code. compareAndSet keeps any
        // error already pending.
        pendingError.compareAndSet(null, new IllegalStateException(String.valueOf(msg.what)));
    }
    // Params go back to the pool only after the codec call returns. Nothing may keep a
    // MessageParams past this point.
    if (messageParams != null) {
      recycleParams(messageParams);
    }
  }

  private void queueInputBufferInternal(
      int index, int offset, int size, long presentationTimeUs, int flags) {
    try {
      codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    } catch (RuntimeException e) {
      // The first error wins. Later errors are dropped until maybeThrowPendingError clears the
      // slot.
      pendingError.compareAndSet(null, e);
    }
  }

  private void queueSecureInputBufferInternal(
      int index, int offset, MediaCodec.CryptoInfo info, long presentationTimeUs, int flags) {
    try {
      synchronized (poolLock) {
        codec.queueSecureInputBuffer(index, offset, info, presentationTimeUs, flags);
      }
    } catch (RuntimeException e) {
      pendingError.compareAndSet(null, e);
    }
  }

  private void flushHandler() throws InterruptedException {
    // Removed messages never return their MessageParams to the pool. obtainParams then allocates
    // new ones.
    Assertions.checkNotNull(handler).removeCallbacksAndMessages(null);
    sendSynchronizeMessage();
  }

  public static MessageParams obtainParams() {
    synchronized (messageParamsPool) {
      // The pool grows to the largest number of params in flight at once and never shrinks.
      return messageParamsPool.isEmpty() ? new MessageParams() : messageParamsPool.removeFirst();
    }
  }

  public static void recycleParams(MessageParams params) {
    synchronized (messageParamsPool) {
      messageParamsPool.add(params);
    }
  }

  @VisibleForTesting(otherwise = VisibleForTesting.NONE)
  public void setPendingError(RuntimeException error) {
    // This overwrites any pending error, unlike the compareAndSet used elsewhere.
    pendingError.set(error);
  }

}
