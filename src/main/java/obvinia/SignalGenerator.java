/*
 * Collects ad query-info signals for interstitial and rewarded ad unit IDs and reports them to a
 * listener as one JSON string. For each ID it calls collector.a(), records a QueryInfoSignal in
 * the shared cache, and starts generation with a SignalQueryCallback that calls collector.b() when
 * the request finishes. SignalsResultTask is handed to collector.c() and builds the result from
 * whatever the cache holds.
 */
package obvinia;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import signals.SignalCollectionListener;
import signals.SignalCollector;

public class SignalGenerator implements SignalCollector {

  /**
   * Static, so every instance shares the cache passed to the most recent constructor call.
   */
  private static SignalCache signalCache;

  public SignalGenerator(SignalCache signalCache) {
    this.signalCache = signalCache;
  }

  private void generateQueryInfo(Context context, String adUnitId, AdFormat format,
      com.unity3d.scar.adapter.common.a_2 collector) {

    AdRequest adRequest = new AdRequest.Builder().build();
    QueryInfoSignal signal = new QueryInfoSignal(adUnitId);
    SignalQueryCallback adapterListener = new SignalQueryCallback(signal, collector);

    // The signal is cached before generation starts, so it is present even if the callback arrives
    // immediately.
    signalCache.put(adUnitId, signal);
    QueryInfo.generate(context, format, adRequest, adapterListener);
  }

  @Override
  public void collectSignals(Context context, String[] interstitialAdUnitIds,
      String[] rewardedAdUnitIds,
      final SignalCollectionListener listener) {

    com.unity3d.scar.adapter.common.a_2 collector = new com.unity3d.scar.adapter.common.a_2();

    // Generate query info for interstitials.
    for (String adUnitId : interstitialAdUnitIds) {
      // Called once per ad unit before its request starts, pairing with the single b() call that
      // unit's SignalQueryCallback makes.
      collector.a();

      generateQueryInfo(context, adUnitId, AdFormat.INTERSTITIAL, collector);
    }

    // Generate query info for rewarded.
    for (String adUnitId : rewardedAdUnitIds) {
      collector.a();

      generateQueryInfo(context, adUnitId, AdFormat.REWARDED, collector);
    }

    // Wait until all query info are collected to return the signals.
    collector.c(new SignalsResultTask(listener));
  }

  private class SignalsResultTask implements Runnable {

    private SignalCollectionListener listener;

    public SignalsResultTask(SignalCollectionListener listener) {
      this.listener = listener;
    }

    @Override
    public void run() {
      // Signals are keyed by ad unit ID, and the result reads every entry getAll returns, not only
      // this call's IDs.
      Map<String, String> signalsMap = new HashMap<>();
      String error = null;

      for (Map.Entry<String, QueryInfoSignal> entry :
          signalCache.getAll().entrySet()) {

        QueryInfoSignal signal = entry.getValue();

        signalsMap.put(signal.getAdUnitId(), signal.getSignal());
        // Only the last non-null error seen in iteration order is kept.
        if (signal.getError() != null) {
          error = signal.getError();
        }
      }

      // Every cache entry is added whatever its error, so a non-empty cache always takes this
      // branch.
      if (signalsMap.size() > 0) {
        JSONObject json = new JSONObject(signalsMap);
        listener.onSignalsCollected(json.toString());
      } else if (error == null) {
        // No signals and no error: report an empty result.
        listener.onSignalsCollected("");
      } else {
        listener.onSignalsCollectionFailed(error);
      }
    }
  }
}
