// Stand-in for the Umeng analytics SDK (com.umeng); the served common 9.5.4 fails bytecode verification
// on the JVM: the answer to an OAID request.
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
