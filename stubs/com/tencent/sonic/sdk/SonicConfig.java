// Stand-in for VasSonic's config (not served here): only what this app reads.
package com.tencent.sonic.sdk;

public class SonicConfig {

    // Open the session database when the engine is made.
    public boolean AUTO_INIT_DB_WHEN_CREATE = true;
}
