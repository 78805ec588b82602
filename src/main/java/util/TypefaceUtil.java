package util;

public class TypefaceUtil {
}
