// Stand-in for VasSonic's config (not served here; the app names it by this obfuscated name): only what this app reads.
package b.g.a.a;

public class a_2 {

    // Open the session database when the engine is made.
    public boolean h = true;

    public a_2(Object unused) {
    }
}
