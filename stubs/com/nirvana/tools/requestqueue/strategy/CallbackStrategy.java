// Stand-in for the nirvana tools library of the Aliyun phone-number sign-in SDK, which cannot be had:
// how the queue handles a request.
package com.nirvana.tools.requestqueue.strategy;

public enum CallbackStrategy {
    LIST
}
