package effect;

public class CardEffectHelper {
}
