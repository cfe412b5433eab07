package com.mj.sdk.config;

/**
 * Boxed values: compare by value, because == on two Integers above 127 compares references.
 */
public class IntentKey {

	/** Request code of the app-ops screen, answered in the store's onActivityResult. */
	public static final Integer APPOPS_REQUEST = 10002;
}
