/* Stand-in for the Kotlin runtime's minified name of kotlin.jvm.internal.Lambda. */
package f.j.c;

import kotlin.jvm.internal.Lambda;

public abstract class i_2 extends Lambda {
    public i_2(int arity) {
        super(arity);
    }
}
