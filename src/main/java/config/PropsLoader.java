package config;

import cn.hutool.core.io.resource.NoResourceException;
import cn.hutool.core.map.SafeConcurrentHashMap;
import cn.hutool.setting.dialect.Props;

import cn.hutool.core.io.FileUtil;

import cn.hutool.core.util.StrUtil;

import java.util.Map;

/**
 * Properties loader with a simple in-memory cache keyed by the requested name.
 */
public class PropsLoader {

    public static final Map<String, Props> cache = new SafeConcurrentHashMap<>();

    /**
     * Loads a {@link Props} for the provided base name/path.
     * The returned instance is cached for subsequent calls.
     *
     * @param bookName base name; ".properties" is appended when it has no extension
     */
    public static Props load(String bookName) {
        // A name that already has an extension is used as-is ("app.props"), otherwise
        // ".properties" is appended ("app" → "app.properties"). The cache key is the requested
        // name, so "app" and "app.properties" are cached as separate entries.
        return cache.computeIfAbsent(bookName, name -> {
            String resource = StrUtil.isEmpty(FileUtil.extName(name)) ? name + ".properties" : name;
            // If this throws, computeIfAbsent stores no mapping, so a later call for the same name
            // tries loading again.
            return new Props(resource);
        });
    }

    /**
     * Loads the first available properties bundle among provided names.
     *
     * @param names candidate names
     */
    public static Props loadFirst(String... names) {
        for (String name : names) {
            try {
                // Only NoResourceException moves on to the next name. Any other failure
                // propagates.
                return load(name);
            } catch (NoResourceException ignored) {
                // keep trying remaining candidates
            }
        }
        // Reached when no candidate loads or names is empty.
        return null;
    }

    /**
     * Returns a properties view of the current system properties.
     */
    public static Props loadSystem() {
        // Not cached: each call builds a new view of the current system properties.
        return new Props(System.getProperties());
    }
}
