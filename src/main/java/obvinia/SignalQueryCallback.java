/*
 * Records the outcome of one query-info request on its QueryInfoSignal, either the error text or
 * the QueryInfo. It then calls collector.b(), the counterpart to the collector.a() call
 * SignalGenerator makes before starting the request.
 */
package obvinia;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

public class SignalQueryCallback extends QueryInfoGenerationCallback {

  private com.unity3d.scar.adapter.common.a_2 collector;
  private QueryInfoSignal signal;

  public SignalQueryCallback(QueryInfoSignal signal, com.unity3d.scar.adapter.common.a_2 collector) {
    this.collector = collector;
    this.signal = signal;
  }

  @Override
  public void onFailure(String error) {
    // The signal is updated before b() is called, so anything waiting on the collector sees the
    // result.
    signal.setError(error);

    collector.b();
  }

  @Override
  public void onSuccess(QueryInfo queryInfo) {
    signal.setQueryInfo(queryInfo);

    collector.b();
  }
}
