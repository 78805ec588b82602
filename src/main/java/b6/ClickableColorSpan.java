package b6;

public class ClickableColorSpan {
}
