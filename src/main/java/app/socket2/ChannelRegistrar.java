/*
 * Puts a selectable channel into non-blocking mode and registers it with a selector for one Hutool
 * Operation.
 */
package app.socket2;

import cn.hutool.core.io.IORuntimeException;
import cn.hutool.socket.nio.Operation;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.Selector;

public class ChannelRegistrar {

	/**
	 * 注册通道
	 *
	 * @param selector  Selector
	 * @param channel   通道对象
	 * @param operation {@link Operation}
	 */
	public static void registerChannel(Selector selector, SelectableChannel channel, Operation operation) {
		// A null channel is ignored, so callers need not check for it.
		if (null == channel) {
			return;
		}

		try {
			// 非阻塞模式
			channel.configureBlocking(false);
			// A selector accepts only non-blocking channels, so configureBlocking must come before
			// register.
			channel.register(selector, operation.getValue());
		} catch (IOException e) {
			throw new IORuntimeException(e);
		}
	}
}
