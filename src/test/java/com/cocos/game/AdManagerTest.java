/*
 * Checks AdManager's bridge by watching what reaches the scripts and the analytics log. Each test
 * clears the static config, launches the activity and clears the log, so scripts() holds only the
 * calls the test itself caused. Ad answers are posted to the main looper, so most steps need
 * idle() before their effects can be seen.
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

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * A unit id that loads; tests use ids such as no-unit instead to get onAdFailedToLoad with
     * code 1.
     */
    static final String UNIT = "ca-app-pub-1/2";

    ActivityController<AppActivity> controller;

    @Before
    public void launch() {
        // adConfig is static, so keys from an earlier test would otherwise survive into this one.
        AdManager.adConfig.clear();
        controller = Bridge.launch();
        // Drops the start's own scripts, such as the app open load and the sign-in, so counts
        // start at zero.
        ShadowLog.clear();
    }

    /**
     * ad("banner") gives {"type":"banner","id":"ca-app-pub-1/2"}.
     */
    static String ad(String type) {
        return "{\"type\":\"" + type + "\",\"id\":\"" + UNIT + "\"}";
    }

    /**
     * Counts exact matches of the whole wrapped call, so spacing inside the call must match
     * character for character.
     */
    static int count(String script) {
        return Collections.frequency(scripts(), adMob(script));
    }

    @Test
    public void setConfigStoresEachKeyAndLoadsBannerInterstitialAndRewardedVideo() {
        AdManager.setConfig("{\"b\":" + ad("banner") + ",\"i\":" + ad("interstitial") + ",\"v\":"
                + ad("rewarded_video") + ",\"ri\":" + ad("rewarded_interstitial") + "}");
        idle();

        // All four keys are stored, but setConfig loads only banner, interstitial and rewarded
        // video; ri waits for load().
        assertEquals(4, AdManager.adConfig.size());
        assertEquals(1, count("onAdLoaded('b')"));
        assertEquals(1, count("onAdLoaded('i')"));
        assertEquals(1, count("onAdLoaded('v')"));
        assertEquals(0, count("onAdLoaded('ri')"));
    }

    @Test
    public void keyWithoutTypeKeepsTheKeysBeforeItAndLoadsNothing() {
        // Key b has no type: a is kept, c is never stored, and not even a's banner gets loaded.
        AdManager.setConfig("{\"a\":" + ad("banner") + ",\"b\":{\"id\":\"" + UNIT + "\"},\"c\":" + ad("banner") + "}");
        idle();

        assertTrue(AdManager.adConfig.containsKey("a"));
        assertFalse(AdManager.adConfig.containsKey("c"));
        assertTrue(scripts().isEmpty());
    }

    @Test
    public void bannerShowsAndHidesAtTheTop() {
        AdManager.setConfig("{\"b\":{\"type\":\"banner\",\"id\":\"" + UNIT + "\",\"alignment\":\"top\"}}");
        idle();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The banner is added as the last child of the content view and starts invisible.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.INVISIBLE, banner.getVisibility());

        AdManager.show("b");
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, count("onAdOpened('b')"));

        AdManager.hide("b");
        idle();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(1, count("onAdClosed('b')"));

        // Three calls without idling between them: the load replaces the banner view rather than
        // adding a second, leaving one invisible child.
        AdManager.show("b");
        AdManager.load("b");
        AdManager.hide("b");
        idle();
        assertEquals(1, content.getChildCount());
        assertEquals(View.INVISIBLE, content.getChildAt(0).getVisibility());
    }

    @Test
    public void interstitialShowsClosesAndReloads() {
        AdManager.setConfig("{\"i\":" + ad("interstitial") + "}");
        idle();
        AdManager.show("i");
        idle();

        List<String> scripts = scripts();
        // Index 0 is the first onAdLoaded('i'); after closing, the interstitial loads again by
        // itself.
        assertEquals(adMob("onAdOpened('i')"), scripts.get(1));
        assertEquals(adMob("onAdClosed('i')"), scripts.get(2));
        assertEquals(adMob("onAdLoaded('i')"), scripts.get(3));
    }

    @Test
    public void showBeforeLoadOrTwiceFailsToShow() {
        AdManager.setConfig("{\"i\":" + ad("interstitial") + "}");
        // The load answer has not run yet, so show fails at once with code '0'.
        AdManager.show("i");
        assertEquals(1, count("onAdFailedToShow('i', '0')"));

        idle();
        AdManager.show("i");
        // Running one task opens the ad; the next show finds it already used and fails, making two
        // failures and one open.
        shadowOf(Looper.getMainLooper()).runOneTask();
        AdManager.show("i");
        assertEquals(2, count("onAdFailedToShow('i', '0')"));
        assertEquals(1, count("onAdOpened('i')"));
    }

    @Test
    public void rewardedVideoRewardsAndReloads() {
        AdManager.setConfig("{\"v\":" + ad("rewarded_video") + "}");
        idle();
        AdManager.show("v");
        idle();

        // Order: loaded, opened, rewarded with 'coins' and '1', closed, then a second load.
        assertEquals(adMob("onRewarded('v', 'coins', '1')"), scripts().get(2));
        assertEquals(adMob("onAdClosed('v')"), scripts().get(3));
        assertEquals(2, count("onAdLoaded('v')"));
    }

    @Test
    public void rewardedInterstitialLoadsOnlyThroughLoad() {
        AdManager.setConfig("{\"ri\":" + ad("rewarded_interstitial") + "}");
        idle();
        AdManager.load("ri");
        idle();
        AdManager.show("ri");
        idle();

        // setConfig's idle produced nothing for ri, so its first script comes from load().
        assertEquals(adMob("onAdLoaded('ri')"), scripts().get(0));
        assertEquals(adMob("onAdOpened('ri')"), scripts().get(1));
        assertEquals(adMob("onRewarded('ri', 'coins', '1')"), scripts().get(2));
        assertEquals(2, count("onAdLoaded('ri')"));
    }

    @Test
    public void unitThatFailsAnswersFailedToLoad() {
        AdManager.setConfig("{\"i\":{\"type\":\"interstitial\",\"id\":\"no-unit\"}}");
        idle();

        // Failed-to-load has no space after the comma, unlike failed-to-show.
        assertEquals(List.of(adMob("onAdFailedToLoad('i','1')")), scripts());
    }

    @Test
    public void everyKindLogsItsPaidImpression() {
        AdManager.setConfig("{\"b\":" + ad("banner") + ",\"i\":" + ad("interstitial") + ",\"v\":"
                + ad("rewarded_video") + ",\"ri\":" + ad("rewarded_interstitial") + "}");
        // ri needs its own load before it can be shown.
        AdManager.load("ri");
        idle();
        AdManager.show("i");
        AdManager.show("v");
        AdManager.show("ri");
        // Five paid impressions: banner, interstitial, rewarded, rewarded interstitial and app
        // open.
        AppOpenAdApplication.show();
        idle();

        long paid = logs("FirebaseAnalytics").stream().filter(event -> event.startsWith("paid_ad_impression")).count();
        assertEquals(5, paid);
    }

    @Test
    public void revenueIsKeptUnderOneCentAndLoggedAndResetFromIt() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(controller.get());
        // 0.004 is under one cent, so it is only stored in TroasCache.
        AdManager.getInstance().logRevenueEvent(0.004f, "USD");
        assertEquals(0.004f, prefs.getFloat("TroasCache", -1), 0);

        // 0.004 + 0.007 = 0.011 reaches one cent: it is logged as Daily_Ads_Revenue and the cache
        // goes back to 0. The expected value adds the floats and then widens them, as the logged
        // sum does.
        AdManager.getInstance().logRevenueEvent(0.007f, "USD");
        assertEquals(0f, prefs.getFloat("TroasCache", -1), 0);
        assertEquals(List.of("Daily_Ads_Revenue Bundle[{value=" + (double) (0.004f + 0.007f) + ", currency=USD}]"),
                logs("FirebaseAnalytics"));
    }

    @Test
    public void unknownKeyDoesNothing() {
        // An unknown key throws nothing and sends nothing to the scripts.
        AdManager.load("none");
        AdManager.show("none");
        AdManager.hide("none");
        idle();

        assertTrue(scripts().isEmpty());
    }
}
