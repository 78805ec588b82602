package nativelib;

import java.util.concurrent.atomic.AtomicBoolean;

public class NativeLibLoader {

  public static AtomicBoolean loading = new AtomicBoolean(false);

  // Skips the load while another call is still loading.
  public static void loadLibraryOnce(String libname) {
    boolean acquired = NativeLibLoader.loading.compareAndSet(false,true);
    if(acquired) {
      System.loadLibrary(libname);
      // Cleared after a normal return, so a later call loads again; if loadLibrary throws, the
      // flag stays set and later calls skip.
      NativeLibLoader.loading.set(false);
    }
  }
}
