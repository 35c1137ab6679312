package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Play Games' players client: the signed-in local player, if any. */
public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        if (GamesSignInClient.player == null) {
            return Tasks.forException(new IllegalStateException("Not signed in"));
        }
        return Tasks.forResult(GamesSignInClient.player);
    }
}
