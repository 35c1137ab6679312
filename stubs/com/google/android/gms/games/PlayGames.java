package com.google.android.gms.games;

import android.app.Activity;

/**
 * Stand-in for Play Games' clients, with no server: one local player and saved games kept in
 * memory, for as long as the process lives.
 */
public class PlayGames {
    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity) {
        return new SnapshotsClient();
    }
}
