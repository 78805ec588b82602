package constants;

public class ApiUrls {
}
