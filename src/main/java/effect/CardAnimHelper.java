package effect;

public class CardAnimHelper {
}
