/*
 * Handles a ready accept event for SocketServer: it accepts the pending client, logs its remote
 * address, and registers the new channel for reads on the server's selector, so later data from it
 * reaches the server's ChannelHandler.
 */
package app.socket2;

import cn.hutool.core.io.IORuntimeException;
import cn.hutool.socket.nio.Operation;

import cn.hutool.log.StaticLog;

import java.io.IOException;
import java.nio.channels.CompletionHandler;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * 连接事件处理类
 * 负责注册读监听，后续消息统一交由{@link ChannelHandler}处理
 */
public class AcceptHandler implements CompletionHandler<ServerSocketChannel, SocketServer> {

	@Override
	public void completed(ServerSocketChannel serverSocketChannel, SocketServer socketServer) {
		SocketChannel socketChannel;
		try {
			socketChannel = serverSocketChannel.accept();
			StaticLog.info("Client [{}] accepted.", socketChannel.getRemoteAddress());
		} catch (IOException e) {
			// Failures are rethrown unchecked and escape SocketServer's select loop, because its
			// listen catches only IOException.
			throw new IORuntimeException(e);
		}

		// 监听读事件
		ChannelRegistrar.registerChannel(socketServer.getSelector(), socketChannel, Operation.READ);
	}

	@Override
	public void failed(Throwable exc, SocketServer socketServer) {
		StaticLog.error(exc);
	}
}
