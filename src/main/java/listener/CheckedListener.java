package listener;

public interface CheckedListener {
}
