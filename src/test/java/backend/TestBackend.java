package backend;

/**
 * One backend stand-in for the whole test JVM. The package {@code backend} is kept out of Robolectric's sandbox
 * (AppTestRunner), so the runner and the tests see the same instance.
 */
public final class TestBackend {
    private static Backend backend;

    private TestBackend() {
    }

    /** Starts the server once on a free port of 127.0.0.1 and points the app's setting at it. */
    public static synchronized Backend get() {
        if (backend == null) {
            try {
                backend = new Backend().start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("reader.backend.url", backend.baseUrl());
        }
        return backend;
    }

    /** Answers the path with the given body (an answer the stand-in never gives) until the returned restore runs. */
    public static Runnable answer(String path, Object body) {
        Backend b = get();
        Backend.Handler served = b.routes.get(path);
        b.on(path, r -> body);
        return () -> b.on(path, served);
    }
}
