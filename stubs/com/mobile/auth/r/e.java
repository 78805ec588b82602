// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth), which cannot be had
// (obfuscated name kept): the parameters of a vendor query request.
package com.mobile.auth.r;

public class e {
}
