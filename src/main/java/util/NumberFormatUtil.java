package util;

public class NumberFormatUtil {
}
