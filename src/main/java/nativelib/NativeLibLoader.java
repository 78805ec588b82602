package nativelib;

import java.util.concurrent.atomic.AtomicBoolean;

public class NativeLibLoader {

  public static AtomicBoolean loading = new AtomicBoolean(false);

  // Skips the load while another call is still loading.
  public static void loadLibraryOnce(String libname) {
    boolean acquired = NativeLibLoader.loading.compareAndSet(false,true);
    if(acquired) {
      try {
        System.loadLibrary(libname);
      } finally {
        // Cleared after the load returns or throws, so a later call loads again.
        NativeLibLoader.loading.set(false);
      }
    }
  }
}
