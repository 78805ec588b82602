package request;

import net.ellazo.Param;

/**
 * A request parameter of the role and world message requests (a plain type-1 Param).
 */
public class RequestParam extends Param {

    public RequestParam(String key, String value) {
        super(1, key, value);
    }

    public static RequestParam of(String key, String value) {
        return new RequestParam(key, value);
    }
}
