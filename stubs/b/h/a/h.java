// Stand-in for Banner's page-transition kinds (not served here; the app names it by this obfuscated name): only the default one.
package b.h.a;

public final class h {

    // The default transition: the shown page is simply replaced.
    public static final int a = 0;

    private h() {
    }
}
