/*
 * Holds an ApplicationContext per thread; it has no setter, so DelegatingProxyFilter and
 * ThreadContextInterceptor write the field by reflection.
 */
package com.lornelix.spring;

import org.springframework.context.ApplicationContext;

public abstract class ContextUtils {

	private final static ThreadLocal<ApplicationContext> contextLocal = new ThreadLocal<ApplicationContext>();

	public static ApplicationContext getApplicationContext() {
		return contextLocal.get();
	}
	
}
