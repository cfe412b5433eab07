// Stand-in for the DangBei ad SDK's internal lock class: only its class object is used, as a monitor.
package com.db.android.api.sync;

public final class SyncLock {
}
