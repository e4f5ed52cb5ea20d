/*
 * Attaches the plugin, sends a known and an unknown method on its channel and prints each answer.
 * It makes no assertions, so it passes unless a call throws.
 */
package app.splash;

import embedding.FlutterPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platformchannel.BinaryMessenger;
import platformchannel.MethodCall;
import platformchannel.MethodChannel;

/** The host's part: attach the plugin, send two calls on its channel and print the answers. */
@RunWith(RobolectricTestRunner.class)
public class SplashExample {
  @Test
  public void run() {
    BinaryMessenger messenger = new BinaryMessenger();
    new NativeSplashPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger));
    for (String method : new String[] {"getPlatformVersion", "unknownMethod"}) {
      // A new Result per call captures the method name for the printed line.
      messenger.send("flutter_native_splash", new MethodCall(method, null), new MethodChannel.Result() {
        @Override public void success(Object value) { System.out.println(method + " -> " + value); }
        @Override public void notImplemented() { System.out.println(method + " -> notImplemented"); }
      });
    }
  }
}
