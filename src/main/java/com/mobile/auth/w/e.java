/*
 * Holds the outcome of a queued request: a success flag, a result object and a callback. Each is
 * set through an overloaded a method and read back through a(), b() or c(). The constructor's
 * timeout flag goes only to TimeoutResponse, and isResultTimeout here always returns false.
 */
package com.mobile.auth.w;

import com.mobile.auth.gatewayauth.ExceptionProcessor;
import com.nirvana.tools.requestqueue.TimeoutResponse;

public class e extends TimeoutResponse {

    /**
     * False until a(boolean) sets it, and a() returns it.
     */
    public boolean b;

    /**
     * Null until the base.b overload of a is called, and b() returns it as stored.
     */
    public com.mobile.auth.gatewayauth.manager.base.b c;

    /**
     * Null until the callback overload of a is called, and c() reads it back.
     */
    public com.mobile.auth.gatewayauth.manager.a_2.a_3 a;

    public e(boolean timeout) {
        super(timeout);
    }

    /**
     * The three a overloads differ only in parameter type, so a null argument needs a cast to
     * choose between the two reference-typed ones.
     */
    public void a(com.mobile.auth.gatewayauth.manager.a_2.a_3 callback) {
        try {
            this.a = callback;
        } catch (Throwable e) {
            try {
                ExceptionProcessor.processException(e);
            } catch (Throwable e2) {
                ExceptionProcessor.processException(e2);
            }
        }
    }

    public void a(com.mobile.auth.gatewayauth.manager.base.b result) {
        try {
            this.c = result;
        } catch (Throwable e) {
            try {
                ExceptionProcessor.processException(e);
            } catch (Throwable e2) {
                ExceptionProcessor.processException(e2);
            }
        }
    }

    public void a(boolean success) {
        try {
            this.b = success;
        } catch (Throwable e) {
            try {
                ExceptionProcessor.processException(e);
            } catch (Throwable e2) {
                ExceptionProcessor.processException(e2);
            }
        }
    }

    public boolean a() {
        try {
            return b;
        } catch (Throwable e) {
            try {
                ExceptionProcessor.processException(e);
            } catch (Throwable e2) {
                ExceptionProcessor.processException(e2);
            }
        }
        return false;
    }

    public com.mobile.auth.gatewayauth.manager.base.b b() {
        try {
            return c;
        } catch (Throwable e) {
            try {
                ExceptionProcessor.processException(e);
            } catch (Throwable e2) {
                ExceptionProcessor.processException(e2);
            }
        }
        return null;
    }

    public com.mobile.auth.gatewayauth.manager.a_2.a_3 c() {
        try {
            return a;
        } catch (Throwable e) {
            try {
                ExceptionProcessor.processException(e);
            } catch (Throwable e2) {
                ExceptionProcessor.processException(e2);
            }
        }
        return null;
    }

    @Override
    public boolean isResultTimeout() {
        // Returns false no matter which flags or fields are set above.
        return false;
    }
}
