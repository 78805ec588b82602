/*
 * Callback given a channel whose key is ready for reading; it may throw any exception.
 */
package app.socket2;

import java.nio.channels.SocketChannel;

/**
 * NIO通道消息处理
 */
@FunctionalInterface
public interface ChannelHandler {

	void handle(SocketChannel channel) throws Exception;

}
