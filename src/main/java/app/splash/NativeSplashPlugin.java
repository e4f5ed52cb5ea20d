package app.splash;

import androidx.annotation.NonNull;
import embedding.FlutterPlugin;
import platformchannel.MethodCall;
import platformchannel.MethodChannel;

public class NativeSplashPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /// The MethodChannel that will handle the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the plugin is detached from the Flutter Engine
  public MethodChannel channel;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    // The channel name must match the one used on the Dart side, or calls never arrive.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "flutter_native_splash");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // Only this method is answered, e.g. release "14" yields "Android 14"; every other name gets
    // notImplemented.
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else {
      result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Assumes onAttachedToEngine ran first; clearing the handler stops calls from reaching this
    // instance.
    channel.setMethodCallHandler(null);
  }
}
