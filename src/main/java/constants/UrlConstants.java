package constants;

public class UrlConstants {
}
