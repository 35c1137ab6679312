/*
 * Bridges game script and the Google Mobile Ads SDK. The game passes a JSON map of ad keys to
 * setConfig, then calls load, show and hide by key, and results go back to script as AdMobSDK
 * calls evaluated on the game thread. The static adConfig map is the shared state: each entry
 * holds a key's type, unit id and banner alignment, and for full-screen kinds it holds the loaded
 * ad object, which the load callbacks store and the content callbacks clear once it is shown. init
 * must run first with an AppActivity, because loading, showing and revenue logging all use the
 * context, analytics instance and preferences it sets.
 */
package com.cocos.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

  /**
   * Settings for one ad key as parsed by setConfig; alignment stays bottom when the JSON omits it.
   */
  static class AdConfig {

    private String id = "";
    private String type = "";
    private String alignment = "bottom";
    /**
     * Holds the loaded full-screen ad object, set by the load callbacks and reset to null on load
     * failure or once shown; banners leave it null because their view lives in adViewBanner.
     */
    private Object ad = null;

    public Object getAd() {
      return ad;
    }

    public String getType() {
      return type;
    }

    public String getId() {
      return id;
    }

    public String getAlignment() {
      return alignment;
    }

    public void setAd(Object ad) {
      this.ad = ad;
    }

    public void setType(String type) {
      this.type = type;
    }

    public void setId(String id) {
      this.id = id;
    }

    public void setAlignment(String alignment) {
      this.alignment = alignment;
    }
  }

  /**
   * Shared by every callback class, which look entries up by ad key; a key missing here makes
   * load, show and hide do nothing.
   */
  static HashMap < String, AdConfig > adConfig = new HashMap < String, AdConfig > ();

  /**
   * One banner view exists at a time, however many banner keys are configured; loadBannerAd
   * replaces it and the lifecycle methods pause, resume or destroy it.
   */
  private AdView adViewBanner = null;
  private LinearLayout bannerLayout = null;

  /**
   * Must be an AppActivity: every UI-thread hop and the banner placement cast it.
   */
  public Context context;
  FirebaseAnalytics mFirebaseAnalytics = null;
  /**
   * True from the moment a full-screen ad shows until its dismissal or failure to show, as set by
   * the content callbacks.
   */
  public boolean isShowingFullScreen = false;
  /**
   * Keeps the running revenue total under the TroasCache key between calls to logRevenueEvent.
   */
  private SharedPreferences sharedPref;

  public static AdManager _instance = null;
  /**
   * Creates the instance lazily on first call; init must still be called on it before any ad call,
   * since context starts null.
   */
  public static AdManager getInstance() {
    if (_instance == null) {
      _instance = new AdManager();
    }
    return _instance;
  }

  public static void isValid(String adKey) {
  }

  /**
   * Loads the ad for one key according to its configured type; unknown keys and types without a
   * case here are ignored.
   */
  public static void load(String adKey) {
    AdConfig config = adConfig.get(adKey);
    if (config != null) {
      String type = config.getType();
      String id = config.getId();
      switch (type) {
        case "banner":
          getInstance().loadBannerAd(adKey, id);
          break;
        case "interstitial":
          getInstance().loadInterstitialAd(adKey, id);
          break;
        case "rewarded_video":
          getInstance().loadRewardedAd(adKey, id);
          break;
        case "rewarded_interstitial":
          getInstance().loadRewardedInterstitialAd(adKey, id);
          break;
      }
    }
  }

  /**
   * Parses a JSON object of ad key to {type, id, alignment?}, e.g.
   * {"b1":{"type":"banner","id":"","alignment":"top"}}, adds or replaces each entry, then starts
   * loadAd. A malformed entry throws JSONException, which stops the loop, skips loadAd and leaves
   * the entries already added in place; keys absent from cfg keep their earlier entries.
   */
  public static void setConfig(String cfg) {
    Log.d("AdMob", "setConfig " + cfg);
    try {
      JSONObject object = new JSONObject(cfg);
      Iterator < String > keys = object.keys();
      while (keys.hasNext()) {
        String adKey = keys.next();
        JSONObject value = object.getJSONObject(adKey);
        AdConfig config = new AdConfig();
        config.setType(value.getString("type"));
        config.setId(value.getString("id"));
        if (value.has("alignment")) {
          config.setAlignment(value.getString("alignment"));
        }
        // App-open units are handed to AppOpenAdApplication.AppOpenManager on the UI thread and
        // are still stored in adConfig, though load and show have no case for them.
        if (config.getType().equals("appopen")) {
          ((AppActivity) getInstance().context).runOnUiThread(
            () -> {
              AppOpenAdApplication.AppOpenManager.getInstance().enqueueAdUnit(config.getId());
            }
          );
        }
        adConfig.put(adKey, config);
        Log.d("AdMob", (new JSONObject(adConfig)).toString());
      }
      getInstance().loadAd();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Full-screen kinds pass the stored ad object, which is null if none has loaded or the last one
   * was already shown; the show methods then report onAdFailedToShow with code 0.
   */
  public static void show(String adKey) {
    AdConfig config = adConfig.get(adKey);
    if (config != null) {
      String type = config.getType();
      String id = config.getId();
      switch (type) {
        case "banner":
          getInstance().showBanner(adKey, id);
          break;
        case "interstitial":
          getInstance().showInterstitialAd(adKey, (InterstitialAd) config.getAd());
          break;
        case "rewarded_video":
          getInstance().showRewardedAd(adKey, (RewardedAd) config.getAd());
          break;
        case "rewarded_interstitial":
          getInstance().showRewardedInterstitialAd(adKey, (RewardedInterstitialAd) config.getAd());
          break;
      }
    }
  }

  /**
   * Only banners can be hidden, and onAdClosed is sent for the key whether or not a banner view
   * exists.
   */
  public static void hide(String adKey) {
    AdConfig config = adConfig.get(adKey);
    if (config != null) {
      String type = config.getType();
      switch (type) {
        case "banner":
          getInstance().hideBanner();
          getInstance().onAdClosed(adKey);
          break;
      }
    }
  }

  /**
   * Converts the screen width from pixels to density-independent units for the adaptive size, e.g.
   * 1080 px at density 2.625 gives 411 after the int cast truncates 411.4.
   */
  private AdSize getFullWidthAdaptiveSize() {
    Display display = ((AppActivity) context).getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);
    float density = outMetrics.density;
    float adWidthPixels = outMetrics.widthPixels;
    int adWidth = (int)(adWidthPixels / density);

    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
  }

  /**
   * Builds a new banner on the UI thread, starts its load and adds it to the activity hidden, so
   * showBanner only has to make it visible. An empty adKey does nothing and an empty adId falls
   * back to the built-in unit id.
   */
  private void loadBannerAd(String adKey, String adId) {
    if (adKey.isEmpty()) {
      return;
    }
    String adUnitId = "ca-app-pub-3940256099942544/6300978111";
    if (!adId.isEmpty()) {
      adUnitId = adId;
    }
    AppActivity activity = (AppActivity) getInstance().context;
    String unitId = adUnitId;
    activity.runOnUiThread(
      () -> {
        // Each call replaces the previous layout and AdView, shown or not, with new ones.
        if (bannerLayout != null) {
          ((ViewGroup) bannerLayout.getParent()).removeView(bannerLayout);
          adViewBanner.destroy();
        }
        bannerLayout = new LinearLayout(getInstance().context);
        bannerLayout.setOrientation(LinearLayout.VERTICAL);
        bannerLayout.setBackgroundColor(Color.BLACK);
        adViewBanner = new AdView(getInstance().context);
        adViewBanner.setAdSize(getFullWidthAdaptiveSize());
        adViewBanner.setAdUnitId(unitId);
        adViewBanner.setAdListener(new AdListener() {
          @Override
          public void onAdClicked() {
            getInstance().onAdClicked(adKey);
          }
          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            getInstance().onAdFailedToLoad(adKey, loadAdError);
          }
          @Override
          public void onAdLoaded() {
            getInstance().onAdLoaded(adKey);
          }
        });
        adViewBanner.setOnPaidEventListener(new OnPaidEventListener() {
          @Override
          public void onPaidEvent(AdValue adValue) {
            logPaidImpression(adValue, unitId, adViewBanner.getResponseInfo());
          }
        });
        bannerLayout.addView(adViewBanner);
        // Starts invisible so a loaded banner is not seen until show is called.
        bannerLayout.setVisibility(View.INVISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adViewBanner.loadAd(adRequest);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Alignment values other than bottom or top leave the gravity unset.
        String align = adConfig.get(adKey).getAlignment();
        switch (align) {
          case "bottom":
            params.gravity = Gravity.BOTTOM;
            break;

          case "top":
            params.gravity = Gravity.TOP;
            break;

        }
        // addContentView places the banner over the existing content, anchored by the gravity
        // chosen above.
        activity.addContentView(bannerLayout, params);
      }
    );
  }

  /**
   * Starts the load on the UI thread; the callback keeps the key and the resolved unit id so a
   * dismissed ad can be reloaded from the same unit. The empty-key and fallback-id rules match
   * loadBannerAd.
   */
  final void loadInterstitialAd(String adKey, String adId) {
    if (adKey.isEmpty()) {
      return;
    }
    String adUnitId = "ca-app-pub-3940256099942544/1033173712";
    if (!adId.isEmpty()) {
      adUnitId = adId;
    }
    Log.d("AdMob", "Interstitial Ad Unit Id " + adUnitId);
    AdRequest adRequest = new AdRequest.Builder().build();
    String unitId = adUnitId;
    AppActivity activity = (AppActivity) getInstance().context;
    activity.runOnUiThread(
      () -> {
        InterstitialAd.load(getInstance().context, unitId, adRequest, new InterstitialLoadCallback(this, adKey, unitId));
      }
    );
  }

  /**
   * Same flow as loadInterstitialAd for rewarded video, with its own fallback unit id and callback
   * class.
   */
  final void loadRewardedAd(String adKey, String adId) {
    if (adKey.isEmpty()) {
      return;
    }
    String adUnitId = "ca-app-pub-3940256099942544/5224354917";
    if (!adId.isEmpty()) {
      adUnitId = adId;
    }
    AdRequest adRequest = new AdRequest.Builder().build();
    String unitId = adUnitId;
    AppActivity activity = (AppActivity) getInstance().context;
    activity.runOnUiThread(
      () -> {
        RewardedAd.load(getInstance().context, unitId, adRequest, new RewardedLoadCallback(this, adKey, unitId));
      }
    );
  }

  /**
   * Same flow for rewarded interstitials; the shown code reaches this only through load and the
   * dismissal reload, not loadAd.
   */
  final void loadRewardedInterstitialAd(String adKey, String adId) {
    if (adKey.isEmpty()) {
      return;
    }
    String adUnitId = "ca-app-pub-3940256099942544/5354046379";
    if (!adId.isEmpty()) {
      adUnitId = adId;
    }
    AdRequest adRequest = new AdRequest.Builder().build();
    String unitId = adUnitId;
    AppActivity activity = (AppActivity) getInstance().context;
    activity.runOnUiThread(
      () -> {
        RewardedInterstitialAd.load(getInstance().context, unitId, adRequest, new RewardedInterstitialLoadCallback(this, adKey, unitId));
      }
    );
  }

  /**
   * Must run before any other instance call: it sets the context cast everywhere, the analytics
   * instance used by logPaidImpression and the preferences used by logRevenueEvent.
   */
  public void init(Context ctx) {
    Log.d("AdMob", "init");
    context = ctx;
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
    sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
  }

  /**
   * Starts loads for each configured banner, interstitial and rewarded video key; other types have
   * no case here.
   */
  public void loadAd() {
    adConfig.forEach(
      (adKey, value) -> {
        String type = value.getType();
        String id = value.getId();
        switch (type) {
          case "banner":
            loadBannerAd(adKey, id);
            break;
          case "interstitial":
            loadInterstitialAd(adKey, id);
            break;
          case "rewarded_video":
            loadRewardedAd(adKey, id);
            break;
        }
      }
    );
  }

  /**
   * Logs one paid impression of any ad kind but app-open, then adds its revenue.
   */
  void logPaidImpression(AdValue adValue, String unitId, ResponseInfo responseInfo) {
    // Sends the raw micros, currency, precision, unit id and mediation adapter class name as
    // string params, then converts micros to currency units for the cache, e.g. 12000 micros
    // becomes 0.012.
    Bundle params = new Bundle();
    long valueMicros = adValue.getValueMicros();
    String adNetwork = responseInfo.getMediationAdapterClassName();
    String currency = adValue.getCurrencyCode();
    params.putString("valuemicros", String.valueOf(valueMicros));
    params.putString("currency", currency);
    params.putString("precision", String.valueOf(adValue.getPrecisionType()));
    params.putString("adunitid", unitId);
    params.putString("network", adNetwork);

    mFirebaseAnalytics.logEvent("paid_ad_impression", params);
    logRevenueEvent((float)(valueMicros / Math.pow(10, 6)), currency);
  }

  /**
   * Adds value to the stored total and forwards the total once it reaches 0.01, then resets it to
   * zero; smaller totals wait for later calls. E.g. two values of 0.004 store 0.008, and a third
   * makes 0.012, which is forwarded and zeroed. The forwarded currency is the one passed with the
   * last value, and commit writes synchronously.
   */
  public void logRevenueEvent(float value, String currency) {
    SharedPreferences.Editor prefEditor = sharedPref.edit();
    float currentTroas = sharedPref.getFloat("TroasCache", 0.0f);
    currentTroas += value;
    if (currentTroas >= 0.01) {
      FirebaseManager.Analystics.LogTroasFirebaseAdRevenueEvent(currentTroas, currency);
      prefEditor.putFloat("TroasCache", 0.0f);
    } else {
      prefEditor.putFloat("TroasCache", currentTroas);
    }
    prefEditor.commit();
  }

  /**
   * Each on* method hops to the game thread and calls the matching AdMobSDK method only if
   * AdMobSDK is defined in script, passing the key inside single quotes.
   */
  public void onAdClicked(String adKey) {
    Log.d("AdMob", "onAdClicked");
    CocosHelper.runOnGameThread(
      () -> {
        CocosJavascriptJavaBridge.evalString(String.format("if (typeof AdMobSDK != 'undefined') AdMobSDK.onAdClicked('%1$s')", adKey));
      }
    );
  }

  public void onAdClosed(String adKey) {
    Log.d("AdMob", "onAdClosed");
    CocosHelper.runOnGameThread(
      () -> {
        CocosJavascriptJavaBridge.evalString(String.format("if (typeof AdMobSDK != 'undefined') AdMobSDK.onAdClosed('%1$s')", adKey));
      }
    );
  }

  /**
   * A null error is reported to script with code 0.
   */
  public void onAdFailedToLoad(String adKey, LoadAdError error) {
    if (error != null) {
      Log.d("AdMob", "onAdFailedToLoad: " + error.getMessage());
    }
    CocosHelper.runOnGameThread(
      () -> {
        if (error == null) {
          CocosJavascriptJavaBridge.evalString(String.format("if (typeof AdMobSDK != 'undefined') AdMobSDK.onAdFailedToLoad('%1$s','%2$d')", adKey, 0));
        } else {
          CocosJavascriptJavaBridge.evalString(String.format("if (typeof AdMobSDK != 'undefined') AdMobSDK.onAdFailedToLoad('%1$s','%2$d')", adKey, error.getCode()));
        }
      }
    );
  }

  /**
   * The show methods pass null when no ad is loaded, which reaches script as code 0; SDK failures
   * pass their own code.
   */
  public void onAdFailedToShow(String adKey, AdError error) {
    if (error != null) {
      Log.d("AdMob", error.getMessage());
    }
    CocosHelper.runOnGameThread(
      () -> {
        if (error == null) {
          CocosJavascriptJavaBridge.evalString(String.format("if (typeof AdMobSDK != 'undefined') AdMobSDK.onAdFailedToShow('%1$s', '%2$d')", adKey, 0));
        } else {
          CocosJavascriptJavaBridge.evalString(String.format("if (typeof AdMobSDK != 'undefined') AdMobSDK.onAdFailedToShow('%1$s', '%2$d')", adKey, error.getCode()));
        }
      }
    );
  }

  public void onAdLoaded(String adKey) {
    Log.d("AdMob", "onAdLoaded");
    CocosHelper.runOnGameThread(
      () -> {
        CocosJavascriptJavaBridge.evalString(String.format("if (typeof AdMobSDK != 'undefined') AdMobSDK.onAdLoaded('%1$s')", adKey));
      }
    );
  }

  public void onAdOpened(String adKey) {
    Log.d("AdMob", "onAdOpened");
    CocosHelper.runOnGameThread(
      () -> {
        CocosJavascriptJavaBridge.evalString(String.format("if (typeof AdMobSDK != 'undefined') AdMobSDK.onAdOpened('%1$s')", adKey));
      }
    );
  }

  /**
   * Sends the reward type and amount along with the key.
   */
  public void onAdRewarded(String adKey, RewardItem rewardItem) {
    CocosHelper.runOnGameThread(
      () -> {
        CocosJavascriptJavaBridge.evalString(String.format("if (typeof AdMobSDK != 'undefined') AdMobSDK.onRewarded('%1$s', '%2$s', '%3$d')", adKey, rewardItem.getType(), rewardItem.getAmount()));
      }
    );
  }

  /**
   * The lifecycle hooks reach only the banner view; full-screen ads hold no view here.
   */
  public void onDestroy() {
    if (adViewBanner != null) {
      adViewBanner.destroy();
    }
  }

  public void onPause() {
    if (adViewBanner != null) {
      adViewBanner.pause();
    }
  }

  public void onResume() {
    if (adViewBanner != null) {
      adViewBanner.resume();
    }
  }

  /**
   * Hides without destroying, so a later show reuses the same banner.
   */
  private void hideBanner() {
    if (adViewBanner != null) {
      ((AppActivity)context).runOnUiThread(
        () -> {
          bannerLayout.setVisibility(View.INVISIBLE);
        }
      );
    }
  }

  /**
   * adKey is used only for the onAdOpened report, which is sent right away, and adId is unused, so
   * whichever banner was built last is made visible.
   */
  private void showBanner(String adKey, String adId) {
    if (adViewBanner != null) {
      ((AppActivity)context).runOnUiThread(
        () -> {
          bannerLayout.setVisibility(View.VISIBLE);
        }
      );
      onAdOpened(adKey);
    }
  }

  /**
   * Shows on the UI thread; the content callback then clears the stored ad and reloads it on
   * dismissal.
   */
  private void showInterstitialAd(String adKey, InterstitialAd ad) {
    if (ad != null) {
      AppActivity act = (AppActivity) context;
      act.runOnUiThread(
        () -> {
          ad.show(act);
        }
      );
    } else {
      onAdFailedToShow(adKey, null);
    }
  }

  /**
   * The listener forwards each earned reward to script through onAdRewarded.
   */
  private void showRewardedInterstitialAd(String adKey, RewardedInterstitialAd ad) {
    if (ad != null) {
      OnUserEarnedRewardListener listener = rewardItem -> {
        // Handle the reward.
        onAdRewarded(adKey, rewardItem);
      };
      AppActivity act = (AppActivity) context;
      act.runOnUiThread(
        () -> {
          ad.show(act, listener);
        }
      );
    } else {
      Log.d("AdMob", "The Rewarded Interstitial Ad wasn't loaded yet.");
      onAdFailedToShow(adKey, null);
    }
  }

  /**
   * Same flow as showRewardedInterstitialAd, for rewarded video.
   */
  private void showRewardedAd(String adKey, RewardedAd ad) {
    if (ad != null) {
      OnUserEarnedRewardListener listener = rewardItem -> {
        // Handle the reward.
        onAdRewarded(adKey, rewardItem);
      };
      AppActivity act = (AppActivity) context;
      act.runOnUiThread(
        () -> {
          ad.show(act, listener);
        }
      );
    } else {
      Log.d("AdMob", "The rewarded ad wasn't loaded yet.");
      onAdFailedToShow(adKey, null);
    }
  }
}
