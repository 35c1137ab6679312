package com.google.android.gms.games.snapshot;

/** Stand-in for Play Games' SnapshotMetadata. No server, so no change is ever pending. */
public class SnapshotMetadata {
    private final String snapshotId;
    private final String uniqueName;
    private final String description;
    private final long lastModifiedTimestamp;

    /**
     * Carries no cover image, played time or progress value, which the library's metadata has.
     */
    public SnapshotMetadata(String snapshotId, String uniqueName, String description, long lastModifiedTimestamp) {
        this.snapshotId = snapshotId;
        this.uniqueName = uniqueName;
        this.description = description;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getDescription() {
        return description;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public boolean hasChangePending() {
        return false;
    }
}
