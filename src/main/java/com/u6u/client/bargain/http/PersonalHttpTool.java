/*
 * Provides a lazily created shared AbstractHttpTool subclass that declares no requests of its own.
 */
package com.u6u.client.bargain.http;

public class PersonalHttpTool extends AbstractHttpTool {

	private static PersonalHttpTool service = null;

	/** 单例模式 */
	public static synchronized PersonalHttpTool getSingleton() {

		if (service == null) {
			service = new PersonalHttpTool();
		}

		return service;
	}
}
