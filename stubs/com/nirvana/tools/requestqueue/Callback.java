// Stand-in for the nirvana tools library of the Aliyun phone-number sign-in SDK, which cannot be had:
// the callback of a queued request.
package com.nirvana.tools.requestqueue;

public interface Callback<T> {
}
