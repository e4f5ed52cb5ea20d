// Stand-in for the hybrid host's WeChat Pay callback activity (the host's payment service, not
// rebuilt here): it receives the callback intent that WeChat Pay sends, answers unpaid and ends.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class AbsWXPayCallbackActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    onCallback(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    onCallback(intent);
  }

  /** No payment service stands behind this host, so every payment answers unpaid (cancelled). */
  protected void onCallback(Intent intent) {
    setResult(RESULT_CANCELED);
    finish();
  }
}
