/*
 * Attaches NativeSplashPlugin to an in-process BinaryMessenger, sends method calls on its channel,
 * and collects every answer in order through one Result. The third call goes out after detaching,
 * so it shows whether the handler is still registered.
 */
package app.splash;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import embedding.FlutterPlugin;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platformchannel.BinaryMessenger;
import platformchannel.MethodCall;
import platformchannel.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class NativeSplashPluginTest {
  /**
   * Answers in arrival order, which the assertions index by position.
   */
  private final List<Object> answers = new ArrayList<>();
  /**
   * Records success values and the notImplemented marker string in the same list.
   */
  private final MethodChannel.Result result = new MethodChannel.Result() {
    @Override public void success(Object value) { answers.add(value); }
    @Override public void notImplemented() { answers.add("notImplemented"); }
  };

  @Test
  public void answersThePlatformVersionOnItsChannelUntilDetached() {
    BinaryMessenger messenger = new BinaryMessenger();
    FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(messenger);
    NativeSplashPlugin plugin = new NativeSplashPlugin();
    plugin.onAttachedToEngine(binding);

    // A known method and an unknown one while attached, then the known method again after
    // detaching.
    messenger.send("flutter_native_splash", new MethodCall("getPlatformVersion", null), result);
    messenger.send("flutter_native_splash", new MethodCall("unknown", null), result);
    plugin.onDetachedFromEngine(binding);
    messenger.send("flutter_native_splash", new MethodCall("getPlatformVersion", null), result);

    assertEquals("Android " + Build.VERSION.RELEASE, answers.get(0));
    assertEquals("notImplemented", answers.get(1));
    // After detaching, even getPlatformVersion must come back as notImplemented.
    assertEquals("notImplemented", answers.get(2));
  }
}
