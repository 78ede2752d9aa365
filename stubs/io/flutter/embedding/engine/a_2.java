// Stand-in for Flutter's engine (FlutterEngine), which is not served: i() is its Dart executor,
// whose l() is the binary messenger between the Flutter side and the channels of this app.
package io.flutter.embedding.engine;

import p5.BinaryMessenger;

public class a_2 {
    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor i() {
        return dartExecutor;
    }

    public static class DartExecutor {
        private final BinaryMessenger messenger = new BinaryMessenger();

        public BinaryMessenger l() {
            return messenger;
        }
    }
}
