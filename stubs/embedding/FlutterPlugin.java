// Stand-in for the Flutter engine's plugin interface (the engine is served by no registry here):
// the host attaches a plugin to its messenger and detaches it again.
package embedding;

import platformchannel.BinaryMessenger;

public interface FlutterPlugin {
  void onAttachedToEngine(FlutterPluginBinding binding);

  void onDetachedFromEngine(FlutterPluginBinding binding);

  class FlutterPluginBinding {
    private final BinaryMessenger binaryMessenger;

    /**
     * Only a messenger is held here, whereas the Flutter engine's binding also carries the
     * application context, the engine, a texture registry and more.
     */
    public FlutterPluginBinding(BinaryMessenger binaryMessenger) {
      this.binaryMessenger = binaryMessenger;
    }

    public BinaryMessenger getBinaryMessenger() {
      return binaryMessenger;
    }
  }
}
