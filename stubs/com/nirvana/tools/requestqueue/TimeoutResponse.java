// Stand-in for the nirvana tools library of the Aliyun phone-number sign-in SDK, which cannot be had:
// a response that may stand for a request that timed out.
package com.nirvana.tools.requestqueue;

public abstract class TimeoutResponse {
    private final boolean timeout;

    public TimeoutResponse(boolean timeout) {
        this.timeout = timeout;
    }

    public boolean isResultTimeout() {
        return timeout;
    }
}
