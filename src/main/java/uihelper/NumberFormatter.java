package uihelper;

public class NumberFormatter {
}
