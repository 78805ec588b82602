package palette;

public class ColorExtractor {
}
