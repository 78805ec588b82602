package listener;

public interface SelectionListener {
}
