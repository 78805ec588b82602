package app.logging;

import cn.hutool.log.dialect.commons.ApacheCommonsLog;
import cn.hutool.log.dialect.commons.ApacheCommonsLog4JLog;

import log.Log2;
import log.LogFactory3;

import org.apache.commons.logging.LogFactory;

/**
 * Apache Commons Logging日志工厂
 *
 */
public class ApacheCommonsLogFactory extends LogFactory3 {

    public ApacheCommonsLogFactory() {
        super("Apache Common Logging");
        // This runs the override below, so the factory class is also recorded during construction.
        setLogClass(LogFactory.class);
    }

    @Override
    public void setLogClass(Class<?> logClass) {
        super.setLogClass(logClass);
        setFactoryClass(ApacheCommonsLogFactory.class);
    }

    @Override
    public Log2 createLog(Class<?> clazz) {
        // Any exception while building the Log4J-backed wrapper falls back to the plain Commons
        // Logging wrapper.
        try {
            return new ApacheCommonsLog4JLog(clazz);
        } catch (final Exception e) {
            return new ApacheCommonsLog(clazz);
        }
    }

    @Override
    public Log2 createLog(String name) {
        try {
            return new ApacheCommonsLog4JLog(name);
        } catch (final Exception e) {
            return new ApacheCommonsLog(name);
        }
    }
}
