/*
 * Adapts Beetl's GroupTemplate to Hutool's TemplateEngine interface. The GroupTemplate is either
 * passed in, built from a TemplateConfig by init, or built with the default config on the first
 * getTemplate call. Each template is returned wrapped as a Hutool template. The config's resource
 * mode picks classpath, file, web root, string or composite loading, each paired with Beetl's
 * default Configuration.
 */
package app.template2;

import cn.hutool.core.io.IORuntimeException;
import cn.hutool.extra.template.TemplateConfig;
import cn.hutool.extra.template.engine.beetl.BeetlTemplate;

import java.io.IOException;

import org.beetl.core.Configuration;
import org.beetl.core.GroupTemplate;
import org.beetl.core.ResourceLoader;
import org.beetl.core.resource.ClasspathResourceLoader;
import org.beetl.core.resource.CompositeResourceLoader;
import org.beetl.core.resource.FileResourceLoader;
import org.beetl.core.resource.StringTemplateResourceLoader;
import org.beetl.core.resource.WebAppResourceLoader;

import cn.hutool.extra.template.Template;
import cn.hutool.extra.template.TemplateEngine;

public class BeetlTemplateEngine implements TemplateEngine {
	/**
	 * Null until init or the GroupTemplate constructor sets it; getTemplate fills it on demand.
	 */
	public GroupTemplate template;

	/**
	 * 构造
	 */
	public BeetlTemplateEngine() {
	}

	/**
	 * 构造，使用默认配置
	 *
	 * @param templateConfig 模板配置，null表示默认配置
	 */
	public BeetlTemplateEngine(TemplateConfig templateConfig) {
		init(templateConfig);
	}

	/**
	 * 构造
	 *
	 * @param groupTemplate {@link GroupTemplate}
	 */
	public BeetlTemplateEngine(GroupTemplate groupTemplate) {
		setTemplate(groupTemplate);
	}

	private void setTemplate(GroupTemplate groupTemplate) {
		this.template = groupTemplate;
	}

	@Override
	public Template getTemplate(String resource) {
		// The lazy default setup covers the no-argument constructor, which leaves the field null.
		if (null == this.template) {
			init(TemplateConfig.DEFAULT);
		}
		return BeetlTemplate.wrap(this.template.getTemplate(resource));
	}

	@Override
	public TemplateEngine init(TemplateConfig config) {
		setTemplate(createGroupTemplate(config));
		return this;
	}

	/**
	 * 创建{@link GroupTemplate}
	 *
	 * @param config 模板配置
	 * @return {@link GroupTemplate}
	 */
	public static GroupTemplate createGroupTemplate(TemplateConfig config) {
		// A null config falls back to TemplateConfig.DEFAULT, the same config the lazy path in
		// getTemplate uses.
		if (null == config) {
			config = TemplateConfig.DEFAULT;
		}

		switch (config.getResourceMode()) {
			case CLASSPATH:
				return createGroupTemplateFromLoader(new ClasspathResourceLoader(config.getPath(), config.getCharsetStr()));
			case FILE:
				return createGroupTemplateFromLoader(new FileResourceLoader(config.getPath(), config.getCharsetStr()));
			case WEB_ROOT:
				return createGroupTemplateFromLoader(new WebAppResourceLoader(config.getPath(), config.getCharsetStr()));
			// STRING and COMPOSITE ignore the configured path and charset.
			case STRING:
				return createGroupTemplateFromLoader(new StringTemplateResourceLoader());
			case COMPOSITE:
				return createGroupTemplateFromLoader(new CompositeResourceLoader());
		}

		// Reached only for a resource mode not listed above, giving a GroupTemplate with no loader
		// set here.
		return new GroupTemplate();
	}

	/**
	 * 创建{@link GroupTemplate}
	 *
	 * @param resourceLoader {@link ResourceLoader}
	 * @return {@link GroupTemplate}
	 */
	public static GroupTemplate createGroupTemplateFromLoader(ResourceLoader<?> resourceLoader) {
		try {
			// The checked IOException from loading the default Configuration is rethrown unchecked
			// as IORuntimeException.
			return createGroupTemplateWithConfiguration(resourceLoader, Configuration.defaultConfiguration());
		} catch (IOException e) {
			throw new IORuntimeException(e);
		}
	}

	/**
	 * 创建{@link GroupTemplate}
	 *
	 * @param resourceLoader {@link ResourceLoader}
	 * @param configuration  {@link Configuration}
	 * @return {@link GroupTemplate}
	 */
	public static GroupTemplate createGroupTemplateWithConfiguration(ResourceLoader<?> resourceLoader, Configuration configuration) {
		// The raw cast lets a wildcard-typed loader be passed to the GroupTemplate constructor.
		return new GroupTemplate((ResourceLoader) resourceLoader, configuration);
	}

	/**
	 * 获取内部 {@link GroupTemplate}
	 *
	 * @return {@link GroupTemplate}
	 */
	public GroupTemplate getGroupTemplate() {
		return this.template;
	}
}
