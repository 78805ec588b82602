/*
 * Supplies Hutool Log instances backed by log4j, one per class or name. The constructor references
 * log4j's Logger class, so building the factory needs log4j present.
 */
package log4j;

import cn.hutool.log.dialect.log4j.Log4jLog;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import org.apache.log4j.Logger;

/**
 * Log4j日志实现工厂
 *
 */
public class Log4jLogFactory extends LogFactory {

	public Log4jLogFactory() {
		super("Log4j");
		checkLogExist(Logger.class);
	}

	@Override
	public Log createLog(Class<?> clazz) {
		return new Log4jLog(clazz);
	}

	@Override
	public Log createLog(String name) {
		return new Log4jLog(name);
	}
}
