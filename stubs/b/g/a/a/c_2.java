// Stand-in for VasSonic's engine (not served here; the app names it by this obfuscated name): holds the runtime and config.
package b.g.a.a;

public class c_2 {

    // The one engine; the app creates and stores it under synchronized (c_2.class).
    public static c_2 f;

    // The runtime.
    public final e_2 a;
    // The config.
    public final a_2 b;

    public c_2(e_2 runtime, a_2 config) {
        this.a = runtime;
        this.b = config;
    }
}
