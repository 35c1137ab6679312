package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Play Games' saved games, kept in memory by unique name for the process. Each open
 * gives a snapshot of its own, and there is no second device, so opening never conflicts; the
 * conflict policy is not used. A saved game stays open until commitAndClose or discardAndClose, and
 * opening it again before that fails.
 */
public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    private static final Map<String, SnapshotMetadata> metadataByName = new HashMap<>();
    private static final Map<String, byte[]> dataByName = new HashMap<>();
    private static final Set<String> openNames = new HashSet<>();

    /** What an open or a resolve gives: the snapshot, or a conflict to resolve. */
    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        public DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    /** Two versions of one saved game. */
    public static class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        public SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        SnapshotMetadata metadata = metadataByName.get(fileName);
        if (metadata == null && !createIfNotFound) {
            return Tasks.forException(new IOException("No saved game named " + fileName));
        }
        if (!openNames.add(fileName)) {
            return Tasks.forException(new IOException("Saved game " + fileName + " is already open"));
        }
        if (metadata == null) {
            metadata = new SnapshotMetadata(UUID.randomUUID().toString(), fileName, "", System.currentTimeMillis());
        }
        byte[] data = dataByName.getOrDefault(fileName, new byte[0]);
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(metadata, new SnapshotContents(data)), null));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        SnapshotMetadata metadata = snapshot.getMetadata();
        // A change with no description set stores null here, and the timestamp is always the
        // commit time. In Play Games, fields a change leaves unset keep their old values.
        Task<SnapshotMetadata> task = store(snapshot, new SnapshotMetadata(metadata.getSnapshotId(),
                metadata.getUniqueName(), metadataChange.getDescription(), System.currentTimeMillis()));
        snapshot.getSnapshotContents().close();
        openNames.remove(metadata.getUniqueName());
        return task;
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        snapshot.getSnapshotContents().close();
        openNames.remove(snapshot.getMetadata().getUniqueName());
        return Tasks.forResult(null);
    }

    /**
     * conflictId is not read, and since open never reports a conflict, this only stores the
     * snapshot's bytes under its own metadata and leaves it open. If its contents are closed,
     * getResult rethrows the IOException wrapped in RuntimeExecutionException, and the returned
     * task fails with it.
     */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        return store(snapshot, snapshot.getMetadata()).continueWith(task -> {
            task.getResult();
            return new DataOrConflict<>(snapshot, null);
        });
    }

    private static Task<SnapshotMetadata> store(Snapshot snapshot, SnapshotMetadata metadata) {
        try {
            dataByName.put(metadata.getUniqueName(), snapshot.getSnapshotContents().readFully());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        metadataByName.put(metadata.getUniqueName(), metadata);
        return Tasks.forResult(metadata);
    }
}
