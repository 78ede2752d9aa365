// Stand-in for Flutter's method call (MethodCall), which is not served: a is the method name,
// a(key) an argument.
package p5;

import java.util.Map;

public class j_2 {
    public final String a;
    private final Map<String, Object> arguments;

    public j_2(String method, Map<String, Object> arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    public Object a(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
