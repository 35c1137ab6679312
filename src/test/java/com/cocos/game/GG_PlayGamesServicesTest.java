/*
 * Checks the Play Games bridge: sign-in reported at start, save and load through snapshots,
 * failures of open, and conflict resolution. Tests that need other answers swap the private static
 * snapshot client by reflection. Payloads are read back by stripping the script call down to its
 * JSON argument.
 */
package com.cocos.game;

import static com.cocos.game.Bridge.playGames;
import static com.cocos.game.Bridge.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GG_PlayGamesServicesTest {
    @Before
    public void launch() {
        Bridge.launch();
    }

    /**
     * Every snapshot shares the id and the unique name Conflicted and has empty contents; only the
     * timestamp differs.
     */
    static Snapshot snapshot(long lastModifiedTimestamp) {
        return new Snapshot(new SnapshotMetadata("id", "Conflicted", "", lastModifiedTimestamp), new SnapshotContents(new byte[0]));
    }

    /**
     * Data is null and the conflict's id is c; the first snapshot is the one conflict resolution
     * keeps on a tie.
     */
    static SnapshotsClient.DataOrConflict<Snapshot> conflict(Snapshot snapshot, Snapshot conflictingSnapshot) {
        return new SnapshotsClient.DataOrConflict<>(null, new SnapshotsClient.SnapshotConflict("c", snapshot, conflictingSnapshot));
    }

    static void useSnapshotsClient(SnapshotsClient snapshotsClient) throws Exception {
        // The field is static, so the swapped client serves every following call; methods not
        // overridden behave as the default client does.
        Field client = GG_PlayGamesServices.class.getDeclaredField("mSnapshotClient");
        client.setAccessible(true);
        client.set(null, snapshotsClient);
    }

    /** The payload of the last call to the scripts, as the scripts read it. */
    static JSONObject lastPayload() throws Exception {
        String script = scripts().get(scripts().size() - 1);
        // "Completed(" is 10 characters. For a script ending in onLoadDataCompleted('{"a":1}'),
        // the substring is '{"a":1}'; the tokener reads that quoted string and its content is
        // parsed as JSON.
        return new JSONObject((String) new JSONTokener(script.substring(script.indexOf("Completed(") + 10, script.length() - 1)).nextValue());
    }

    @Test
    public void signInIsReportedAtTheNextStart() throws Exception {
        // The launch in setUp reports a failed sign-in before any sign-in call.
        assertTrue(scripts().contains(playGames("onSignInCompleted('{\"isSuccessful\": false}')")));

        GG_PlayGamesServices.signIn();
        Bridge.idle();
        ShadowLog.clear();
        // A new launch reports the sign-in made before it, with a player id and a display name.
        Bridge.launch();

        JSONObject signIn = lastPayload();
        assertTrue(signIn.getBoolean("isSuccessful"));
        assertFalse(signIn.getJSONObject("data").getString("playerId").isEmpty());
        assertFalse(signIn.getJSONObject("data").getString("displayName").isEmpty());
    }

    @Test
    public void saveThenLoadGivesTheLastSave() throws Exception {
        GG_PlayGamesServices.load();
        assertTrue(lastPayload().getBoolean("isSuccessful"));
        // Before any save, load succeeds with null data.
        assertTrue(lastPayload().isNull("data"));

        GG_PlayGamesServices.save("{\"lvl\":3}");
        // The answer arrives without idling the looper.
        assertEquals(playGames("onSaveDataCompleted('{\"isSuccessful\": true}')"), scripts().get(scripts().size() - 1));
        GG_PlayGamesServices.save("{\"lvl\":4}");
        GG_PlayGamesServices.load();

        JSONObject loaded = lastPayload();
        assertTrue(loaded.getBoolean("isSuccessful"));
        // The second save replaces the first; the metadata names the save MySaveGame and has a
        // description.
        assertEquals(4, loaded.getJSONObject("data").getInt("lvl"));
        assertEquals("MySaveGame", loaded.getJSONObject("metadata").getString("uniqueName"));
        assertFalse(loaded.getJSONObject("metadata").getString("description").isEmpty());
    }

    @Test
    public void openThatFailsIsReportedToLoadAndSave() throws Exception {
        useSnapshotsClient(new SnapshotsClient() {
            @Override
            public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
                return Tasks.forException(new IOException("offline"));
            }
        });

        // A failing open makes both load and save report isSuccessful false.
        GG_PlayGamesServices.load();
        assertFalse(lastPayload().getBoolean("isSuccessful"));
        GG_PlayGamesServices.save("{}");
        assertEquals(playGames("onSaveDataCompleted('{\"isSuccessful\": false}')"), scripts().get(scripts().size() - 1));
    }

    @Test
    public void loadWaitsForAConflictToResolve() throws Exception {
        Snapshot snapshot = snapshot(100);
        TaskCompletionSource<SnapshotsClient.DataOrConflict<Snapshot>> resolve = new TaskCompletionSource<>();
        useSnapshotsClient(new SnapshotsClient() {
            @Override
            public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
                return Tasks.forResult(conflict(snapshot, snapshot(50)));
            }

            @Override
            public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot resolved) {
                return resolve.getTask();
            }
        });

        // Open answers a conflict and resolution stays pending, so nothing is reported until
        // setResult completes it.
        GG_PlayGamesServices.load();
        resolve.setResult(new SnapshotsClient.DataOrConflict<>(snapshot, null));
        assertTrue(lastPayload().getBoolean("isSuccessful"));
        assertEquals("Conflicted", lastPayload().getJSONObject("metadata").getString("uniqueName"));
    }

    @Test
    public void conflictResolvesToTheNewerSnapshotAndToTheFirstOnATie() {
        Snapshot older = snapshot(100);
        Snapshot newer = snapshot(200);
        Snapshot tied = snapshot(200);

        // The later timestamp wins in either position; on a 200 and 200 tie the first snapshot is
        // kept.
        assertSame(newer, GG_PlayGamesServices.getInstance().processSnapshotOpenResult(conflict(older, newer), 0).getResult());
        assertSame(newer, GG_PlayGamesServices.getInstance().processSnapshotOpenResult(conflict(newer, older), 0).getResult());
        assertSame(tied, GG_PlayGamesServices.getInstance().processSnapshotOpenResult(conflict(tied, newer), 0).getResult());
    }

    @Test
    public void conflictThatKeepsComingBackFailsAfterTenRetries() throws Exception {
        // Every resolve answers the same conflict again.
        SnapshotsClient.DataOrConflict<Snapshot> again = conflict(snapshot(100), snapshot(200));
        int[] resolves = {0};
        useSnapshotsClient(new SnapshotsClient() {
            @Override
            public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
                resolves[0]++;
                return Tasks.forResult(again);
            }
        });

        assertFalse(GG_PlayGamesServices.getInstance().processSnapshotOpenResult(again, 0).isSuccessful());
        // The first resolve plus ten retries makes eleven before the call fails.
        assertEquals(11, resolves[0]);
    }
}
