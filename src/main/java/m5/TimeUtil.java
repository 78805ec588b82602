package m5;

public class TimeUtil {
}
