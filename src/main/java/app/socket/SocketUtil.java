package app.socket;

import cn.hutool.core.io.IORuntimeException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.ClosedChannelException;

/**
 * {@link Socket} 工具类
 *
 */
public class SocketUtil {

    /**
     * 创建{@link Socket} 连接，无超时时间
     *
     * @param host 域名或IP
     * @param port 端口
     * @return {@link Socket}
     * @throws IORuntimeException IO异常
     */
    public static Socket connect(String host, int port) throws IORuntimeException {
        // A timeout of -1 selects the untimed connect below.
        return connect(host, port, -1);
    }

    /**
     * 创建{@link Socket} 连接
     *
     * @param host    域名或IP
     * @param port    端口
     * @param timeout 连接超时时长
     * @return {@link Socket}
     * @throws IORuntimeException IO异常
     */
    public static Socket connect(String host, int port, int timeout) throws IORuntimeException {
        // InetSocketAddress resolves the host here. An unresolved host makes connect throw, and
        // that is wrapped as IORuntimeException.
        return connect(new InetSocketAddress(host, port), timeout);
    }

    /**
     * 创建{@link Socket} 连接
     *
     * @param address {@link InetSocketAddress}
     * @param timeout 连接超时时长
     * @return {@link Socket}
     * @throws IORuntimeException IO异常
     */
    public static Socket connect(InetSocketAddress address, int timeout) throws IORuntimeException {
        final Socket socket = new Socket();
        try {
            // Zero or negative means no timeout, so connect blocks until it succeeds or fails. A
            // positive value is a limit in milliseconds.
            if (timeout <= 0) {
                socket.connect(address);
            } else {
                socket.connect(address, timeout);
            }
        } catch (IOException e) {
            throw new IORuntimeException(e);
        }
        return socket;
    }

    /**
     * 获取 {@link AsynchronousSocketChannel} 的远程主机地址，通道已关闭时返回null
     *
     * @param channel {@link AsynchronousSocketChannel}
     * @return 远程地址
     * @throws IORuntimeException IO异常
     */
    public static SocketAddress getRemoteAddress(AsynchronousSocketChannel channel) throws IORuntimeException {
        SocketAddress remoteAddress = null;
        if (null != channel) {
            try {
                // A closed channel gives null instead of an exception, and so does an open channel
                // that is not connected. Other IO errors are rethrown unchecked.
                remoteAddress = channel.getRemoteAddress();
            } catch (ClosedChannelException e) {
                // ignore
            } catch (IOException e) {
                throw new IORuntimeException(e);
            }
        }

        return remoteAddress;
    }

    /**
     * {@link AsynchronousSocketChannel} 是否已经连接
     *
     * @param channel {@link AsynchronousSocketChannel}
     * @return 是否连接
     * @throws IORuntimeException IO异常
     */
    public static boolean isConnected(AsynchronousSocketChannel channel) throws IORuntimeException {
        return null != getRemoteAddress(channel);
    }
}
