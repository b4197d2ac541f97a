/* Stand-in for the Kotlin runtime's minified name of kotlin.Unit: hands on to kotlin-stdlib. */
package f;

import kotlin.Unit;

public final class h_2 {
    public static final Unit a = Unit.INSTANCE;

    private h_2() {
    }
}
