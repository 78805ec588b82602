package uikit;

public class CardPosition {
}
