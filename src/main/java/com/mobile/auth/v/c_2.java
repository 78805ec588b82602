/*
 * A queued request that yields a com.mobile.auth.w.e response, built with the THREAD, USE_PREV and
 * LIST strategies and the caller's timeout. Its queue key is the key string the caller passes in.
 */
package com.mobile.auth.v;

import com.mobile.auth.gatewayauth.ExceptionProcessor;
import com.nirvana.tools.requestqueue.Callback;
import com.nirvana.tools.requestqueue.Request;
import com.nirvana.tools.requestqueue.strategy.CallbackStrategy;
import com.nirvana.tools.requestqueue.strategy.ExecuteStrategy;
import com.nirvana.tools.requestqueue.strategy.ThreadStrategy;

public class c_2 extends Request<com.mobile.auth.w.e> {


    /**
     * Set once from the constructor's key argument and returned unchanged by getKey, including
     * when that argument is null.
     */
    public String a;

    public c_2(final com.mobile.auth.r.e params, final Callback<com.mobile.auth.w.e> callback, final long timeoutTime, final String key) {
        super(callback, params, ThreadStrategy.THREAD, ExecuteStrategy.USE_PREV, CallbackStrategy.LIST, timeoutTime, com.mobile.auth.w.e.class);
        this.a = key;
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
