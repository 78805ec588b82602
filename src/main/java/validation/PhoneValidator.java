package validation;

public class PhoneValidator {
}
