// Stand-in for Banner's page-transition kinds (not served here): only the default one.
package com.youth.banner;

public final class Transformer {

    // The default transition: the shown page is simply replaced.
    public static final int Default = 0;

    private Transformer() {
    }
}
