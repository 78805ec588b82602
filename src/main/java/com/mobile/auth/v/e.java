/*
 * A queued request whose params object is a com.mobile.auth.r.f, built from the config, value,
 * auth result info and timeout, with a response typed as com.mobile.auth.response.f. The same
 * timeout goes both into the params and to the queue. The queue key comes from authResultInfo.b(),
 * and the value string plays no part in it.
 */
package com.mobile.auth.v;

import com.mobile.auth.gatewayauth.ExceptionProcessor;
import com.mobile.auth.response.f;
import com.nirvana.tools.requestqueue.Callback;
import com.nirvana.tools.requestqueue.Request;
import com.nirvana.tools.requestqueue.strategy.CallbackStrategy;
import com.nirvana.tools.requestqueue.strategy.ExecuteStrategy;
import com.nirvana.tools.requestqueue.strategy.ThreadStrategy;

public class e extends Request<f> {

    public String a;

    public e(com.mobile.auth.gatewayauth.manager.f config, Callback<f> callback, long timeout, String value,
        com.mobile.auth.gatewayauth.manager.a_2.b authResultInfo) {
        super(callback,
            new com.mobile.auth.r.f(
                config,
                value,
                authResultInfo,
                timeout),
            ThreadStrategy.THREAD,
            ExecuteStrategy.USE_PREV,
            CallbackStrategy.LIST,
            timeout,
            f.class
        );
        // authResultInfo must be non-null, since b() is called on it here. The key is fixed at
        // construction, and getKey returns it unchanged.
        a = authResultInfo.b();
    }

    @Override
    public String getKey() {
        try {
            return a;
        } catch (Throwable e ) {
            try {
                ExceptionProcessor.processException(e);
                return null;
            } catch (Throwable e2) {
                ExceptionProcessor.processException(e2);
                return null;
            }
        }
    }

}
