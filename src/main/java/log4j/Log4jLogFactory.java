package log4j;

import cn.hutool.log.dialect.log4j.Log4jLog;

import logging.Log2;
import logging.LogFactory3;

import org.apache.log4j.Logger;

/**
 * Log4j日志实现工厂
 *
 */
public class Log4jLogFactory extends LogFactory3 {

	public Log4jLogFactory() {
		super("Log4j");
		// Checks for the Log4j Logger class before any log is handed out.
		checkLogExist(Logger.class);
	}

	@Override
	public Log2 getLog(Class<?> clazz) {
		return new Log4jLog(clazz);
	}

	@Override
	public Log2 getLog(String name) {
		return new Log4jLog(name);
	}
}
