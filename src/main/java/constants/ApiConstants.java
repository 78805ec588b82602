package constants;

public class ApiConstants {
}
