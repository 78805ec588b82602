package m5;

public class ClipboardUtil {
}
