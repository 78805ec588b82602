/*
 * Stateless supplier whose call builds a default-config template engine; its single instance is
 * the factory for the shared engine.
 */
package app.template;

import cn.hutool.core.lang.func.Func0;

import java.io.Serializable;

public final class DefaultEngineFactory implements Func0, Serializable {

    public static final DefaultEngineFactory INSTANCE = new DefaultEngineFactory();

    private DefaultEngineFactory() {
    }

    @Override
    public final Object call() {
        return TemplateEngines.createDefaultEngine();
    }
}
