/*
 * Passes the content string to the inherited field a and returns the result of its b method, or
 * false when a is null or the call throws.
 */
package com.mobile.auth.x;

import com.mobile.auth.gatewayauth.ExceptionProcessor;
import com.nirvana.tools.logger.model.ACMMonitorRecord;

public class d extends a_2<ACMMonitorRecord> {
    @Override
    public boolean a(String content) {
        try {
            if (a != null) {
                return a.b(content);
            } else {
                return false;
            }
        } catch (Throwable e) {
            try {
                ExceptionProcessor.processException(e);
            } catch (Throwable e2) {
                ExceptionProcessor.processException(e2);
            }
        }
        return false;
    }
}
