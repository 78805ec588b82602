/*
 * Non-blocking NIO client: the constructor opens a SocketChannel, starts connecting, registers it
 * for reads on its own Selector, then spins until the connection completes. The caller sets a
 * ChannelHandler, then listen runs the select loop on a pooled thread and hands each read-ready
 * channel to that handler, while write sends buffers on the caller's thread. close releases the
 * selector and channel, which also ends the loop. The handler must be set before data arrives,
 * because dispatchKey calls it without a null check.
 */
package app.socket2;

import cn.hutool.core.io.IORuntimeException;
import cn.hutool.socket.SocketRuntimeException;

import cn.hutool.core.io.IoUtil;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

import cn.hutool.core.thread.ThreadUtil;

/**
 * NIO 客户端
 */
public class SocketClient implements Closeable {
	public static final Log LOG = LogFactory.get();

	/**
	 * Set by connect and shared by write, the select loop and close.
	 */
	public SocketChannel channel;
	public Selector selector;

	public ChannelHandler handler;

	/**
	 * 构造，开启NIO模式
	 */
	public SocketClient(InetSocketAddress remoteAddress) {
		connect(remoteAddress);
	}

	/**
	 * 构造，开启NIO模式
	 */
	public SocketClient(String hostname, int port) {
		connect(new InetSocketAddress(hostname, port));
	}

	/**
	 * 获取SocketChannel
	 *
	 * @return SocketChannel
	 */
	public SocketChannel getChannel() {
		return this.channel;
	}

	/**
	 * 连接Socket服务器端，默认非阻塞模式
	 * 生成 {@link SocketChannel} 并赋值给 channel属性
	 * 将 channel 注册至 {@link Selector} 中，关注的事件是：{@link SelectionKey#OP_READ}，默认非阻塞
	 *
	 * @param remoteAddress 服务端地址
	 * @return this
	 */
	public SocketClient connect(InetSocketAddress remoteAddress) {
		try {
			// 创建 channel
			this.channel = SocketChannel.open();
			// 设置为非阻塞
			this.channel.configureBlocking(false);
			// 连接服务器端
			this.channel.connect(remoteAddress);
			// 构建 Selector
			this.selector = Selector.open();
			// 注册 channel 至 selector 中，关注 OP_READ
			this.channel.register(this.selector, SelectionKey.OP_READ);
			// 确保连接可以完成
			while (!this.channel.finishConnect()) {
			}
		} catch (IOException e) {
			// Closes whatever the try block had opened before failing, then rethrows unchecked.
			close();
			throw new IORuntimeException(e);
		}
		// Returns only after finishConnect has reported the connection complete, so write can be
		// used at once.
		return this;
	}

	/**
	 * 设置监听其通道连接（读取消息）的处理程序
	 *
	 * @param handler 监听其通道连接（读取消息）的处理程序 {@link ChannelHandler}
	 * @return this
	 */
	public SocketClient setHandler(ChannelHandler handler) {
		this.handler = handler;
		return this;
	}

	/**
	 * 监听通道的读事件
	 */
	public void listen() {
		// The loop blocks, so it runs on a Hutool pool thread; an IOException there is logged and
		// ends listening rather than reaching the caller.
		ThreadUtil.execute(()->{
			try {
				selectLoop();
			} catch (IOException e) {
				LOG.error("Listen failed", e);
			}
		});
	}

	/**
	 * 写入数据
	 *
	 * @param buffers {@link ByteBuffer} 数据
	 * @return this
	 */
	public SocketClient write(ByteBuffer... buffers) {
		try {
			this.channel.write(buffers);
		} catch (IOException e) {
			throw new IORuntimeException(e);
		}
		return this;
	}

	@Override
	public void close() {
		// Closing the selector wakes a select blocked on the listen thread, which then leaves the
		// loop.
		IoUtil.close(this.selector);
		IoUtil.close(this.channel);
	}

	/**
	 * 监听多路复用器，【注意】该方法会导致阻塞，无就绪通道时结束
	 */
	private void selectLoop() throws IOException {
		// The loop also ends when select returns 0, as after a wakeup, not only when the selector
		// closes.
		while (selector.isOpen() && selector.select() != 0) {
			Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();
			while (selectedKeys.hasNext()) {
				final SelectionKey selectedKey = selectedKeys.next();
				dispatchKey(selectedKey);
				// The selector never clears its selected-key set itself, so a key left in it would
				// be dispatched again on the next round.
				selectedKeys.remove();
			}
		}
	}

	/**
	 * 分发处理消息
	 */
	private void dispatchKey(SelectionKey key) {
		// Only reads are handled, matching the single OP_READ registration made in connect.
		if (key.isReadable()) {
			SocketChannel socketChannel = (SocketChannel) key.channel();
			try {
				// The handler has to consume the incoming data; otherwise the key stays ready and
				// select returns at once every round.
				handler.handle(socketChannel);
			} catch (Exception e) {
				// Handler errors are wrapped unchecked and escape selectLoop, ending the listen
				// task without the log in listen.
				throw new SocketRuntimeException(e);
			}
		}
	}

}
