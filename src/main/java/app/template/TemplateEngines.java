/*
 * Creates template engines from a config and logs which one was chosen. getSharedEngine keeps one
 * default-config engine under a fixed key.
 */
package app.template;

import cn.hutool.extra.template.TemplateConfig;
import cn.hutool.extra.template.TemplateException;

import cn.hutool.log.StaticLog;

import cn.hutool.core.util.StrUtil;

import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.ServiceLoaderUtil;

import cn.hutool.extra.template.TemplateEngine;

import cn.hutool.core.lang.Singleton;

public class TemplateEngines {

    public static TemplateEngine createDefaultEngine() {
        return createEngine(new TemplateConfig());
    }

    public static TemplateEngine createEngine(TemplateConfig config) {
        TemplateEngine engine = resolveEngine(config);
        // Logs the simple class name without a trailing Engine, e.g. SampleEngine logs Sample.
        StaticLog.info("Use [{}] Engine As Default.", StrUtil.removeSuffix(engine.getClass().getSimpleName(), "Engine"));
        return engine;
    }

    /**
     * Uses the configured custom engine if there is one, otherwise the first engine found by the service loader.
     */
    public static TemplateEngine resolveEngine(TemplateConfig config) {
        TemplateEngine engine;

        final Class customEngine = config.getCustomEngine();
        if (null != customEngine) {
            engine = (TemplateEngine) ReflectUtil.newInstance(customEngine);
        } else {
            engine = ServiceLoaderUtil.loadFirst(TemplateEngine.class);
        }

        // Reached when no custom class is set and the service loader finds no implementation.
        if (null == engine) {
            throw new TemplateException("No template found ! Please add one of template jar to your project !");
        }

        return engine.init(config);
    }

    public static TemplateEngine getSharedEngine() {
        // The first call builds the engine through DefaultEngineFactory and later calls return it.
        // The key never varies, so a custom config never reaches this engine.
        return (TemplateEngine) Singleton.get(TemplateEngine.class.getName(), DefaultEngineFactory.INSTANCE);
    }
}
