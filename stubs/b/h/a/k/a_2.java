// Stand-in for Banner's image loader (not served here; the app names it by this obfuscated name): the app loads each item into its view.
package b.h.a.k;

import android.content.Context;
import android.view.View;

public abstract class a_2 {

    public abstract void a(Context context, Object path, View imageView);
}
