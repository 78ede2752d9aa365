// Stand-in for Flutter's binary messenger, which is not served: it hands a call sent on a channel's
// name to the handler set there and gives the handler's answer back to the sender.
package p5;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, k_2.MethodCallHandler> handlers = new HashMap<>();

    void setHandler(String channel, k_2.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** The Flutter side's way in: a call on a channel with no handler is not implemented. */
    public void send(String channel, j_2 call, k_2.d_2 result) {
        k_2.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.c();
        } else {
            handler.onMethodCall(call, result);
        }
    }
}
