package app.http;

/**
 * Storage for one cached string entry, addressed by its implementation's key.
 */
public interface CacheStore {
    /**
     * 从缓存中读取
     */
    String read();

    /**
     * 写入缓存
     *
     * @return 缓存不可用或数据为空时返回 false
     */
    boolean write(String data);

    boolean remove();

    void close();
}
