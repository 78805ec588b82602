package media;

public class FileSizeUtil {
}
