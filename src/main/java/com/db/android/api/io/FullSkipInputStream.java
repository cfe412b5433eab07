package com.db.android.api.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FullSkipInputStream extends FilterInputStream {
    private DiskCache source;

    public FullSkipInputStream(DiskCache source, InputStream in) {
        super(in);
    }

    // Keeps skipping until byteCount bytes are gone or the stream ends,
    // falling back to a single read when the wrapped stream skips nothing.
    @Override
    public final long skip(long byteCount) throws IOException {
        long remaining = byteCount;

        // A zero from skip does not mean end of stream, so one byte is read to tell a stall from
        // EOF.
        while (remaining > 0L) {
            long skipped = in.skip(remaining);
            if (skipped == 0L) {
                if (this.read() < 0) {
                    break;
                }

                skipped = 1L;
            }

            remaining -= skipped;
        }

        // Returns bytes actually skipped, which is less than byteCount only when the stream ended
        // early.
        return byteCount - remaining;
    }
}
