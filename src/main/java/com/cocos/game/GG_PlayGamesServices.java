/*
 * Connects Google Play Games sign-in and a single cloud save slot to the game's JavaScript. init
 * must run first: it creates the sign-in and snapshot clients from the current Cocos activity,
 * checks authentication and reports the player. load and save both open the slot through
 * loadSnapshot, which resolves conflicts by keeping the newer copy; load reads and discards the
 * snapshot, while save writes and commits it. Each outcome shown is reported by evaluating a
 * GooglePlayGamesServices callback on the game thread, guarded so nothing runs when that object is
 * undefined.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GG_PlayGamesServices {
    /**
     * Created lazily by getInstance; the state it works on is all static.
     */
    public static GG_PlayGamesServices _instance;
    /**
     * Stored by init; the clients themselves are built from the activity instead.
     */
    public static Context mContext;

    static String LOGTAG = "PlayGamesServices";
    private static GamesSignInClient mGameSignInClient;
    /**
     * Caps how many times processSnapshotOpenResult recurses while resolving repeated conflicts.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 10;

    private static SnapshotsClient mSnapshotClient;
    private static Snapshot mSnapshot;
    /**
     * Name of the only save slot used; opening creates it if it is missing.
     */
    private static String mCurrentSaveName = "MySaveGame";

    private static Activity getActivity() {
        return CocosHelper.getActivity();
    }

    /**
     * Wraps a payload as a quoted JavaScript string literal so the script receives text.
     * JSONObject.quote escapes quotes, backslashes and control characters, for example a"b becomes
     * "a\"b". The line and paragraph separators are escaped as well, because older JavaScript ends
     * string literals at them.
     */
    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    public static GG_PlayGamesServices getInstance() {
        // Creates the holder on the first call; later calls return the same object.
        if (_instance == null) {
            _instance = new GG_PlayGamesServices();
        }
        return _instance;
    }

    /**
     * Opens the save slot and reports its contents and metadata to onLoadDataCompleted. A failed
     * open surfaces from task.getResult as RuntimeExecutionException and a read error as
     * IOException. Both, like JSON errors, are reported as isSuccessful false with the exception
     * message.
     */
    public static void load() {
        getInstance().loadSnapshot().addOnCompleteListener(task -> {
            try {
                JSONObject object = new JSONObject();
                Snapshot snapshot = task.getResult();
                SnapshotMetadata metadata = snapshot.getMetadata();
                // The stored text is spliced into the payload unquoted, so it must be valid JSON.
                // For example, save('{"lvl":3}') loads back as "data": {"lvl":3}, and an empty
                // save, as on the first load, as "data": null.
                String savedData = new String(
                        snapshot.getSnapshotContents().readFully(), StandardCharsets.UTF_8
                );
                // The snapshot is only read, so it is discarded instead of committed, which closes
                // it before the next open.
                mSnapshotClient.discardAndClose(snapshot);

                // Metadata is built as a real JSONObject and spliced in as an object, unlike the
                // raw data field.
                object.put("lastModifiedTimestamp",metadata.getLastModifiedTimestamp());
                object.put("snapshotId",metadata.getSnapshotId());
                object.put("uniqueName",metadata.getUniqueName());
                object.put("description",metadata.getDescription());
                object.put("changePending",metadata.hasChangePending());
                final String payload = "{" +
                        "\"isSuccessful\": true," +
                        " \"data\": " + (savedData.isEmpty() ? "null" : savedData) + "," +
                        " \"metadata\":" + object.toString() +
                        "}";
                // The evaluation runs on the game thread because the completion listener is not on
                // it.
                CocosHelper.runOnGameThread(() -> {
                    CocosJavascriptJavaBridge.evalString(String.format(
                            "if (typeof GooglePlayGamesServices != 'undefined') GooglePlayGamesServices.onLoadDataCompleted(" +
                                    "%1$s)",
                            toJsStringLiteral(payload)
                    ));
                });
            } catch (IOException | RuntimeExecutionException e) {
                final String payload = "{" +
                        "\"isSuccessful\": false," +
                        " \"message\": " + JSONObject.quote(e.getMessage()) +
                        "}";
                CocosHelper.runOnGameThread(() -> {
                    CocosJavascriptJavaBridge.evalString(String.format(
                            "if (typeof GooglePlayGamesServices != 'undefined') GooglePlayGamesServices.onLoadDataCompleted(" +
                                    "%1$s)",
                            toJsStringLiteral(payload)
                    ));
                });
            } catch (JSONException e) {
                final String payload = "{" +
                        "\"isSuccessful\": false," +
                        " \"message\": " + JSONObject.quote(e.getMessage()) +
                        "}";
                CocosHelper.runOnGameThread(() -> {
                    CocosJavascriptJavaBridge.evalString(String.format(
                            "if (typeof GooglePlayGamesServices != 'undefined') GooglePlayGamesServices.onLoadDataCompleted(" +
                                    "%1$s)",
                            toJsStringLiteral(payload)
                    ));
                });
            }
        });
    }

    public static void save(String data) {
        // The text is encoded with the platform default charset, which is UTF-8 on Android and
        // matches the decoding in load.
        byte[] savedData = data.getBytes();
        getInstance().loadSnapshot().addOnCompleteListener(task -> {
            // Only an open failure is reported here; writeSnapshot reports the outcome of the
            // commit.
            if (!task.isSuccessful()) {
                CocosHelper.runOnGameThread(() -> {
                    CocosJavascriptJavaBridge.evalString(String.format(
                        "if (typeof GooglePlayGamesServices != 'undefined') GooglePlayGamesServices.onSaveDataCompleted(" +
                        "'{" +
                            "\"isSuccessful\": false" +
                        "}')"
                    ));
                });
                return;
            }
            Snapshot snapshot = task.getResult();
            // Each save replaces the whole slot content with these bytes and uses the current date
            // text as the description.
            getInstance().writeSnapshot(snapshot, savedData, (new Date()).toString());
        });
    }

    public static void signIn() {
        // Posted to the UI thread. It needs init to have created the client, and its result is not
        // reported to the script.
        getActivity().runOnUiThread(() -> {
            mGameSignInClient.signIn();
        });
    }

    /**
     * Writes the data into the snapshot, sets its description, then commits and closes it; the
     * listener reports the commit outcome. save ignores the returned task.
     */
    private Task<SnapshotMetadata> writeSnapshot(
        Snapshot snapshot, byte[] data, String desc) {

        // Set the data payload for the snapshot.
        snapshot.getSnapshotContents().writeBytes(data);

        // Create the change operation
        SnapshotMetadataChange metadataChange =
            new SnapshotMetadataChange.Builder().setDescription(desc).build();

        // Commit the operation
        return mSnapshotClient
            .commitAndClose(snapshot, metadataChange)
            .addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    CocosHelper.runOnGameThread(() -> {
                        CocosJavascriptJavaBridge.evalString(String.format(
                            "if (typeof GooglePlayGamesServices != 'undefined') GooglePlayGamesServices.onSaveDataCompleted(" +
                            "'{" +
                                "\"isSuccessful\": true" +
                                "}')"
                        ));
                    });
                } else {
                    CocosHelper.runOnGameThread(() -> {
                        CocosJavascriptJavaBridge.evalString(String.format(
                            "if (typeof GooglePlayGamesServices != 'undefined') GooglePlayGamesServices.onSaveDataCompleted(" +
                            "'{" +
                                "\"isSuccessful\": false" +
                            "}')"
                        ));
                    });
                }
            });
    }

    /**
     * Must run before load, save or signIn, while CocosHelper has an activity. The authentication
     * check is asynchronous. Only when it succeeds and reports authenticated is the current player
     * fetched, and the player's id and display name are sent with isSuccessful true. Any other
     * result, including a failed player lookup, sends isSuccessful false.
     */
    public void init(Context context) {
        mContext = context;
        mGameSignInClient = PlayGames.getGamesSignInClient(getActivity());
        mGameSignInClient.isAuthenticated().addOnCompleteListener(task -> {
            boolean isAuthenticated =
                    (task.isSuccessful() && task.getResult().isAuthenticated());
            if (isAuthenticated) {
                Log.d(LOGTAG,"isAuthenticated successful");
                PlayGames.getPlayersClient(getActivity()).getCurrentPlayer().addOnCompleteListener((playerTask)-> {
                    try {
                        // getResult throws RuntimeExecutionException if the player lookup failed,
                        // and the catch below handles it.
                        Log.d(LOGTAG,"Player: " + playerTask.getResult().toString());
                        Player player = playerTask.getResult();
                        JSONObject playerObject = new JSONObject();
                        playerObject.put("isSuccessful",true);
                        JSONObject dataObject = new JSONObject();
                        dataObject.put("playerId",player.getPlayerId());
                        dataObject.put("displayName",player.getDisplayName());
                        playerObject.put("data",dataObject);
                        CocosHelper.runOnGameThread(()-> {
                            CocosJavascriptJavaBridge.evalString(String.format(
                                "if (typeof GooglePlayGamesServices != 'undefined') GooglePlayGamesServices.onSignInCompleted(" + 
                                "%1$s)", 
                                toJsStringLiteral(playerObject.toString())
                            ));
                        });
                    } catch (JSONException | RuntimeExecutionException e) {
                        CocosHelper.runOnGameThread(()-> {
                            CocosJavascriptJavaBridge.evalString(String.format(
                                "if (typeof GooglePlayGamesServices != 'undefined') GooglePlayGamesServices.onSignInCompleted(" + 
                                "'{" +
                                    "\"isSuccessful\": false" + 
                                "}')"
                            ));
                        });
                    }
                });
            } else {
                Log.d(LOGTAG,"isAuthenticated Failed");
                CocosHelper.runOnGameThread(()-> {
                    CocosJavascriptJavaBridge.evalString(String.format(
                            "if (typeof GooglePlayGamesServices != 'undefined') GooglePlayGamesServices.onSignInCompleted(" +
                                    "'{" +
                                    "\"isSuccessful\": false" +
                                    "}')"
                    ));
                });
            }
        });
        // Assigned synchronously after the auth check starts, so it is ready when init returns
        // whatever the check's outcome.
        mSnapshotClient = PlayGames.getSnapshotsClient(getActivity());
    }

    /**
     * Opens the slot by name, creating it if absent. The failure listener only logs; getResult in
     * continueWithTask then rethrows the failure, so the returned task fails too. Any conflict
     * that still comes back is passed to processSnapshotOpenResult with a retry count of 0.
     */
    Task<Snapshot> loadSnapshot() {
        // In the case of a conflict, the most recently modified version of this snapshot will be used.
            // Open the saved game using its name.
        return mSnapshotClient.open(mCurrentSaveName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(LOGTAG, "Error while opening Snapshot.", e);
                    }
                })
                .continueWithTask(task -> {
                    SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                    return processSnapshotOpenResult(result, 0);
                });

    }

    /**
     * Turns an open result into a task holding a single snapshot. With no conflict it completes at
     * once. Otherwise it picks the copy with the later lastModifiedTimestamp, resolves the
     * conflict and recurses on the new result.
     */
    Task<Snapshot> processSnapshotOpenResult(
            SnapshotsClient.DataOrConflict<Snapshot> result, final int retryCount) {

        if (!result.isConflict()) {
            // There was no conflict, so return the result of the source.
            TaskCompletionSource<Snapshot> source = new TaskCompletionSource<>();
            source.setResult(result.getData());
            return source.getTask();
        }

        // There was a conflict.  Try resolving it.
        SnapshotsClient.SnapshotConflict conflict = result.getConflict();
        Snapshot snapshot = conflict.getSnapshot();
        Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

        Snapshot resolvedSnapshot = snapshot;
        // Example: timestamps 1000 and 2000 select the conflicting copy, while 2000 and 2000 keep
        // the original.
        if (snapshot.getMetadata().getLastModifiedTimestamp()
                < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
            resolvedSnapshot = conflictSnapshot;
        }

        return mSnapshotClient.resolveConflict(conflict.getConflictId(), resolvedSnapshot)
                .continueWithTask(task -> {
                    // retryCount grows by one for each conflicting result. With the cap of 10, up
                    // to 11 resolutions are attempted before the task fails with this exception.
                    if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
                        return processSnapshotOpenResult(task.getResult(),
                                retryCount + 1);
            } else {
                throw new Exception("Could not resolve snapshot conflicts");
            }
        });
    }
}
