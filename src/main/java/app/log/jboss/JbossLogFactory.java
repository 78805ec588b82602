package app.log.jboss;

import cn.hutool.log.dialect.jboss.JbossLog;

import app.log.Log2;
import app.log.LogFactory3;

import org.jboss.logging.Logger;

/**
 * JBoss-logging日志工厂类
 */
public class JbossLogFactory extends LogFactory3 {

	public JbossLogFactory() {
		// The parent receives the display name of this logging backend.
		super("JBoss Logging");
		// 检查是否存在指定的类，无报错通过
		checkLogExist(Logger.class);
	}

	@Override
	public Log2 createLogger(String name) {
		// Both overloads delegate to JbossLog; only the logger key differs, a name or a class.
		return new JbossLog(name);
	}

	@Override
	public Log2 createLogger(Class<?> clazz) {
		return new JbossLog(clazz);
	}

}
