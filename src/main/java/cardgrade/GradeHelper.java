package cardgrade;

public class GradeHelper {
}
