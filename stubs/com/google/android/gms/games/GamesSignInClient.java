package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Play Games' sign-in client: not signed in until signIn(), which signs in one local
 * player whose id is made once and kept for the process.
 */
public class GamesSignInClient {
    static Player player;

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(player != null));
    }

    /**
     * Always succeeds at once, with no sign-in screen to cancel, unlike Play Games.
     */
    public Task<AuthenticationResult> signIn() {
        if (player == null) {
            player = new Player(UUID.randomUUID().toString(), "Local player");
        }
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
