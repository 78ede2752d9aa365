// Stand-in for Flutter's engine, which is not served: getDartExecutor() is its Dart executor, whose
// getBinaryMessenger() is the messenger between the Flutter side and the channels of this app.
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;

/**
 * Flutter's engine constructor takes a Context.
 */
public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public static class DartExecutor {
        private final BinaryMessenger messenger = new BinaryMessenger();

        public BinaryMessenger getBinaryMessenger() {
            return messenger;
        }
    }
}
