// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth), which cannot be had
// (obfuscated name kept): the sign-in configuration handed to a request.
package com.mobile.auth.gatewayauth.manager;

public class f {
}
