// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth), which cannot be had
// (obfuscated name kept): the response to a sign-in request.
package com.mobile.auth.response;

public class f {
}
