// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth), which cannot be had
// (obfuscated name kept): the result of a sign-in step.
package com.mobile.auth.gatewayauth.manager.base;

public class b {
}
