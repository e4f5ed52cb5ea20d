// Stand-in for the hybrid host's WeChat sign-in callback activity (the host's sign-in service, not
// rebuilt here): it receives the callback intent that WeChat sends after a sign-in and ends.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class AbsWXCallbackActivity extends Activity {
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

  /** No sign-in service stands behind this host, so the callback is taken and the activity ends. */
  protected void onCallback(Intent intent) {
    finish();
  }
}
