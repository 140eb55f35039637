// Stand-in for the host platform: static holder of the Spring context, and message lookup.
package com.zk.common.util;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/** A BeanFactoryPostProcessor so that the context is published before the ordinary beans are made. */
@Component
public class ApplicationContextUtil implements ApplicationContextAware, BeanFactoryPostProcessor {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
	}

	public static ApplicationContext getContext() {
		return context;
	}

	public static <B> B getBean(Class<B> type) {
		return context.getBean(type);
	}

	/** The message of an i18n key ("key" or "${key}"). */
	public static String getValue(String key) {
		return PageUtil.i18n(key);
	}
}
