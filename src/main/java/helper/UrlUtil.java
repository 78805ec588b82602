package helper;

public class UrlUtil {
}
