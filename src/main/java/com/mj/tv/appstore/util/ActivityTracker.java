/*
 * One shared instance holds a growing list of soft references. register is synchronized so screens
 * can add from any thread; nothing in this class removes entries.
 */
package com.mj.tv.appstore.util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/** Keeps soft references to the store's screens. */
public class ActivityTracker {

	private static final ActivityTracker INSTANCE = new ActivityTracker();

	private final List<SoftReference> activities = new ArrayList<SoftReference>();

	public static ActivityTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void register(SoftReference activity) {
		activities.add(activity);
	}
}
