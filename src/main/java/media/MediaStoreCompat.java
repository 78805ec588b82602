package media;

public class MediaStoreCompat {
}
