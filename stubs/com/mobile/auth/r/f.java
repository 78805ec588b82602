// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth), which cannot be had
// (obfuscated name kept): the parameters of a sign-in request.
package com.mobile.auth.r;

import com.mobile.auth.gatewayauth.manager.a_2;

public class f {
    public final com.mobile.auth.gatewayauth.manager.f config;
    public final String value;
    public final a_2.b authResultInfo;
    public final long timeout;

    public f(com.mobile.auth.gatewayauth.manager.f config, String value, a_2.b authResultInfo, long timeout) {
        this.config = config;
        this.value = value;
        this.authResultInfo = authResultInfo;
        this.timeout = timeout;
    }
}
