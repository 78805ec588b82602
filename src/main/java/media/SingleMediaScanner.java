package media;

public class SingleMediaScanner {
}
