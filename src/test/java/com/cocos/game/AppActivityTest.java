/*
 * Checks that a bare launch reaches the scripts and that the activity's lifecycle reaches the
 * banner. The scripts and the banner's calls are read back from the log through Bridge.
 */
package com.cocos.game;

import static com.cocos.game.Bridge.adMob;
import static com.cocos.game.Bridge.logs;
import static com.cocos.game.Bridge.playGames;
import static com.cocos.game.Bridge.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startReachesTheScripts() {
        // Launch alone must yield the app open load, a failed sign-in and the resume event.
        Bridge.launch();

        List<String> scripts = scripts();
        assertTrue(scripts.contains(adMob("onAdLoaded('appopen')")));
        assertTrue(scripts.contains(playGames("onSignInCompleted('{\"isSuccessful\": false}')")));
        assertTrue(scripts.contains("cc.systemEvent.emit('app-resume');"));
    }

    @Test
    public void pauseResumeAndDestroyReachTheBanner() {
        ActivityController<AppActivity> controller = Bridge.launch();
        AdManager.setConfig("{\"b\":{\"type\":\"banner\",\"id\":\"ca-app-pub-1/2\"}}");
        Bridge.idle();
        // stop is not forwarded, so only pause, resume, pause and destroy appear, each with the
        // banner's unit id.
        controller.pause().resume().pause().stop().destroy();

        assertEquals(List.of("pause ca-app-pub-1/2", "resume ca-app-pub-1/2", "pause ca-app-pub-1/2",
                "destroy ca-app-pub-1/2"), logs("AdView"));
    }
}
