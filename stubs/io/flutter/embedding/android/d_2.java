// Stand-in for Flutter's activity (FlutterActivity), which is not served: when created it makes its
// engine and hands it to C, as Flutter's activity does.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.a_2;

public class d_2 extends Activity {
    public a_2 engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new a_2();
        C(engine);
    }

    public void C(a_2 flutterEngine) {
    }
}
