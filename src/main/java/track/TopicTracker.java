package track;

public class TopicTracker {
}
