/*
 * Hutool log factory that builds Commons Logging backed loggers: construction checks that the
 * Commons LogFactory class is present, and each createLog tries the Log4J-flavoured wrapper before
 * the plain one.
 */
package app.logging;

import cn.hutool.log.dialect.commons.ApacheCommonsLog;
import cn.hutool.log.dialect.commons.ApacheCommonsLog4JLog;

import cn.hutool.log.Log;

import org.apache.commons.logging.LogFactory;

/**
 * Apache Commons Logging日志工厂
 *
 */
public class ApacheCommonsLogFactory extends cn.hutool.log.LogFactory {

    public ApacheCommonsLogFactory() {
        super("Apache Common Logging");
        checkLogExist(LogFactory.class);
    }

    @Override
    public void checkLogExist(Class<?> logClass) {
        super.checkLogExist(logClass);
        // After the base check, a log is created for this class itself, so createLog already runs
        // during construction.
        getLog(ApacheCommonsLogFactory.class);
    }

    @Override
    public Log createLog(Class<?> clazz) {
        try {
            // Any Exception from the Log4J-flavoured wrapper falls back to the plain Commons
            // wrapper; Errors are not caught and still propagate.
            return new ApacheCommonsLog4JLog(clazz);
        } catch (final Exception e) {
            return new ApacheCommonsLog(clazz);
        }
    }

    @Override
    public Log createLog(String name) {
        try {
            return new ApacheCommonsLog4JLog(name);
        } catch (final Exception e) {
            return new ApacheCommonsLog(name);
        }
    }
}
