// Stand-in for Flutter's method channel, which is not served: setMethodCallHandler(handler) sets the
// handler of the calls that the messenger gets on the channel's name.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to a call: success(value), or notImplemented() for a method it doesn't know. */
    public interface Result {
        /**
         * Flutter's Result also has error(), which is missing here.
         */
        void success(Object value);

        void notImplemented();
    }
}
