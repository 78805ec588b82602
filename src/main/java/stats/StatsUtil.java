package stats;

public class StatsUtil {
}
