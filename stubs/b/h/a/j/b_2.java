// Stand-in for Banner's click listener (not served here; the app names it by this obfuscated name).
package b.h.a.j;

public interface b_2 {

    // Called with the position of the tapped page.
    void a(int position);
}
