package helper;

public class PaintFactory {
}
