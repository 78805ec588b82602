/*
 * Plugs JBoss Logging into Hutool's log factory: construction fails early when
 * org.jboss.logging.Logger cannot be found, and each createLog call wraps the name or class in a
 * new JbossLog.
 */
package app.log.jboss;

import cn.hutool.log.dialect.jboss.JbossLog;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import org.jboss.logging.Logger;

/**
 * JBoss-logging日志工厂类
 */
public class JbossLogFactory extends LogFactory {

	public JbossLogFactory() {
		super("JBoss Logging");
		// 检查是否存在指定的类，无报错通过
		checkLogExist(Logger.class);
	}

	@Override
	public Log createLog(String name) {
		return new JbossLog(name);
	}

	@Override
	public Log createLog(Class<?> clazz) {
		return new JbossLog(clazz);
	}

}
