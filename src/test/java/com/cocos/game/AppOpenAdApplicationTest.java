/*
 * Checks the app open ad: showing it, the waterfall of app open units from setConfig, its refusal
 * while another full-screen ad shows, and the resume event on returning to the foreground. setUp
 * clears the static unit queue and config before launching, then clears the log.
 */
package com.cocos.game;

import static com.cocos.game.Bridge.adMob;
import static com.cocos.game.Bridge.idle;
import static com.cocos.game.Bridge.logs;
import static com.cocos.game.Bridge.scripts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdApplicationTest {
    ActivityController<AppActivity> controller;

    @Before
    public void launch() throws Exception {
        // The queue is the process's: each test starts as a new process would.
        Field adUnitIds = AppOpenAdApplication.AppOpenManager.class.getDeclaredField("adUnitIds");
        adUnitIds.setAccessible(true);
        ((List<?>) adUnitIds.get(null)).clear();
        AdManager.adConfig.clear();
        controller = Bridge.launch();
        ShadowLog.clear();
    }

    @Test
    public void showsTheLoadedAdThenLoadsTheFirstQueuedUnit() {
        AdManager.setConfig("{\"open\":{\"type\":\"appopen\",\"id\":\"ca-app-pub-1/2\"}}");
        // The ad loaded at launch is shown and closed, then the first queued unit loads; the log
        // shows it at index 0.
        AppOpenAdApplication.show();
        idle();

        assertEquals(List.of(adMob("onAdOpened('appopen')"), adMob("onAdClosed('appopen')"),
                adMob("onAdLoaded('appopen')")), scripts());
        assertTrue(logs("AdMob").contains("AppOpenAd loaded: 0, ca-app-pub-1/2"));
    }

    @Test
    public void waterfallMovesOnAfterAFailureAndStopsAfterTheLastUnit() {
        // Both units fail, each tried once in order, and after the second no further load is
        // tried.
        AdManager.setConfig("{\"first\":{\"type\":\"appopen\",\"id\":\"bad-1\"},\"second\":{\"type\":\"appopen\",\"id\":\"bad-2\"}}");
        AppOpenAdApplication.show();
        idle();

        assertEquals(List.of(adMob("onAdOpened('appopen')"), adMob("onAdClosed('appopen')"),
                adMob("onAdFailedToLoad('appopen','1')"), adMob("onAdFailedToLoad('appopen','1')")), scripts());
    }

    @Test
    public void noAppOpenAdWhileAnotherFullScreenAdShows() {
        AdManager.setConfig("{\"i\":{\"type\":\"interstitial\",\"id\":\"ca-app-pub-1/2\"}}");
        idle();
        AdManager.show("i");
        // Runs only the interstitial's open, so it is still on screen when the app open ad is
        // asked for.
        shadowOf(Looper.getMainLooper()).runOneTask();
        AppOpenAdApplication.show();
        idle();

        assertFalse(scripts().contains(adMob("onAdOpened('appopen')")));
    }

    @Test
    public void returnToForegroundResumesTheScripts() {
        // Going to the background sends nothing to the scripts.
        controller.pause().stop();
        assertTrue(scripts().isEmpty());

        controller.restart();
        // The resume event arrives during restart, before any idle, and nothing else is sent.
        assertEquals(List.of("cc.systemEvent.emit('app-resume');"), scripts());
    }
}
