/*
 * Non-blocking NIO server: the constructor binds a ServerSocketChannel to the port and registers
 * it for accepts on one Selector. start and listen run the select loop on the calling thread.
 * Accept events go to the shared AcceptHandler, which registers each client on the same selector
 * for reads, and read events go to the ChannelHandler, which must be set before clients send data.
 * A client whose handler throws is closed and the error is logged, while the loop keeps serving
 * the others.
 */
package app.socket2;

import cn.hutool.core.io.IORuntimeException;

import cn.hutool.core.io.IoUtil;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

/**
 * 基于NIO方式的服务端
 */
public class SocketServer implements Closeable {
	public static final Log LOG = LogFactory.get();
	public ServerSocketChannel serverChannel;
	public Selector selector;

	/**
	 * One instance is shared by every server; it has no fields and receives the server as its
	 * second argument.
	 */
	public static final AcceptHandler ACCEPT_HANDLER = new AcceptHandler();
	public ChannelHandler handler;

	/**
	 * 构造
	 *
	 * @param port 监听的端口
	 */
	public SocketServer(int port) {
		bind(new InetSocketAddress(port));
	}

	/**
	 * 监听Socket客户端，监听到有信息变动的处理类 {@link ChannelHandler}
	 *
	 * @param handler 处理类
	 * @return this
	 */
	public SocketServer setHandler(ChannelHandler handler) {
		this.handler = handler;
		return this;
	}

	/**
	 * 开始监听
	 */
	public void start() {
		listen();
	}


	/**
	 * 获取Selector
	 *
	 * @return Selector
	 */
	public Selector getSelector() {
		return this.selector;
	}

	/**
	 * 绑定监听端口
	 *
	 * @param localAddress 监听的本地地址
	 * @return this
	 */
	public SocketServer bind(InetSocketAddress localAddress) {
		try {
			this.serverChannel = ServerSocketChannel.open();
			this.serverChannel.configureBlocking(false);

			this.serverChannel.bind(localAddress);

			this.selector = Selector.open();

			// 注册端口监听连接事件
			this.serverChannel.register(this.selector, SelectionKey.OP_ACCEPT);
		} catch (IOException e) {
			// Closes the partly set-up channel and selector before rethrowing unchecked.
			close();
			throw new IORuntimeException(e);
		}

		LOG.debug("Server listen on: [{}]...", localAddress);

		return this;
	}

	/**
	 * 开始监听，该方法会导致阻塞
	 */
	public void listen() {
		try {
			// Blocks the calling thread until the loop ends.
			selectLoop();
		} catch (IOException e) {
			throw new IORuntimeException(e);
		}
	}

	@Override
	public void close() {
		// Closing the selector wakes a blocked select, so the loop in listen returns.
		IoUtil.close(this.selector);
		IoUtil.close(this.serverChannel);
	}

	/**
	 * 监听多路复用器，【注意】该方法会导致阻塞，无就绪通道时结束
	 */
	private void selectLoop() throws IOException {
		// select returning 0, as after a wakeup, ends the loop just as a closed selector does.
		while (selector.isOpen() && selector.select() != 0) {
			Iterator<SelectionKey> selectedKeys = this.selector.selectedKeys().iterator();
			while (selectedKeys.hasNext()) {
				final SelectionKey selectedKey = selectedKeys.next();
				dispatchKey(selectedKey);
				// The selected-key set is never cleared by the selector, so each key is removed
				// after dispatch or it would be handled again.
				selectedKeys.remove();
			}
		}
	}

	/**
	 * 分发处理消息（连接请求和读事件）
	 */
	private void dispatchKey(SelectionKey key) {
		// The two checks are independent; the server channel is registered only for accepts and
		// client channels only for reads.
		if (key.isAcceptable()) {
			// 当有客户端连接时触发连接请求事件
			ServerSocketChannel server = (ServerSocketChannel) key.channel();
			ACCEPT_HANDLER.completed(server, this);
		}
		if(key.isReadable()) {
			SocketChannel socketChannel = (SocketChannel) key.channel();
			try {
				// Closing a failing client also cancels its selection key, so it is not dispatched
				// again.
				handler.handle(socketChannel);
			} catch (Exception e) {
				// 对于异常断开的客户端应该关闭
				IoUtil.close(socketChannel);
				LOG.error(e);
			}
		}
	}

}
