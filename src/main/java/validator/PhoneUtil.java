package validator;

import java.util.regex.Pattern;

/**
 * Mainland mobile number check: 11 digits starting with 1[3-9].
 */
public class PhoneUtil {

    public static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValidPhone(CharSequence phone) {
        return phone != null && PHONE.matcher(phone.toString().trim()).matches();
    }
}
