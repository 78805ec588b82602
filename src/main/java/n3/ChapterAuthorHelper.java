package n3;

public class ChapterAuthorHelper {
}
