package b6;

public class TextWatcherAdapter {
}
