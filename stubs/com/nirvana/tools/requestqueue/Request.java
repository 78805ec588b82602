// Stand-in for the nirvana tools library of the Aliyun phone-number sign-in SDK, which cannot be had:
// a request for the queue. Phone-number sign-in is unavailable, so no queue runs one.
package com.nirvana.tools.requestqueue;

import com.nirvana.tools.requestqueue.strategy.CallbackStrategy;
import com.nirvana.tools.requestqueue.strategy.ExecuteStrategy;
import com.nirvana.tools.requestqueue.strategy.ThreadStrategy;

public abstract class Request<T> {
    protected final Callback<T> callback;
    protected final Object params;
    protected final ThreadStrategy threadStrategy;
    protected final ExecuteStrategy executeStrategy;
    protected final CallbackStrategy callbackStrategy;
    protected final long timeout;
    protected final Class<T> responseClass;

    public Request(Callback<T> callback, Object params, ThreadStrategy threadStrategy, ExecuteStrategy executeStrategy,
                   CallbackStrategy callbackStrategy, long timeout, Class<T> responseClass) {
        this.callback = callback;
        this.params = params;
        this.threadStrategy = threadStrategy;
        this.executeStrategy = executeStrategy;
        this.callbackStrategy = callbackStrategy;
        this.timeout = timeout;
        this.responseClass = responseClass;
    }

    public abstract String getKey();
}
