package com.google.android.gms.games.snapshot;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stand-in for Play Games' SnapshotContents: the bytes of an open saved game. Once closed, reading
 * or writing fails with IOException (unchecked for a write, whose signature declares none).
 */
public class SnapshotContents {
    private byte[] bytes;
    private boolean closed = false;

    public SnapshotContents(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] readFully() throws IOException {
        if (closed) {
            throw new IOException("Snapshot contents are closed");
        }
        return bytes.clone();
    }

    /**
     * Only whole replacement; the library's modifyBytes, for writing at an offset, has no match
     * here.
     */
    public boolean writeBytes(byte[] content) {
        if (closed) {
            throw new UncheckedIOException(new IOException("Snapshot contents are closed"));
        }
        bytes = content.clone();
        return true;
    }

    public void close() {
        closed = true;
    }
}
