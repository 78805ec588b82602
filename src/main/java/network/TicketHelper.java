package network;

import com.dralaro.libs.net.AbsNetHelper;
import app.net.SignedNetHelper;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

/**
 * Requests of the role, monthly ticket and world message pages: signed POSTs through
 * SignedNetHelper, with the progress dialog switched on or off beforehand.
 */
public class TicketHelper {

    public static final TicketHelper INSTANCE = new TicketHelper();

    public static TicketHelper getInstance() {
        return INSTANCE;
    }

    /** Posts the request; the handle cancels it. */
    public <T> AbsNetHelper.RequestHandle request(String url, ResultCallbackAdapter<T> callback, Param... params) {
        return SignedNetHelper.getInstance().postWithParams(url, callback, params);
    }

    /** Whether the next request shows the progress dialog, with message. */
    public TicketHelper showLoading(boolean show, String message) {
        SignedNetHelper.getInstance().setProgress(show, message);
        return this;
    }
}
