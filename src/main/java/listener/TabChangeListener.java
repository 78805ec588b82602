package listener;

public interface TabChangeListener {
}
