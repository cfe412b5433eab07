package com.db.android.api.io;

import com.db.android.api.net.core.LoadOptions;

public interface ByteSource {
    /**
     * Returns the bytes for url fetched under the given options; callers must not assume a
     * non-null result.
     */
    byte[] load(String url, LoadOptions options);
}
