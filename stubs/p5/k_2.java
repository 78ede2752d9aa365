// Stand-in for Flutter's method channel (MethodChannel), which is not served: e(handler) sets the
// handler of the calls that the messenger gets on the channel's name.
package p5;

public class k_2 {
    private final BinaryMessenger messenger;
    private final String name;

    public k_2(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void e(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(j_2 call, d_2 result);
    }

    /** The answer to a call: a(value) on success, c() when the method is not implemented. */
    public interface d_2 {
        void a(Object value);

        void c();
    }
}
