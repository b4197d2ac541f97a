/* Stand-in for the Kotlin runtime's minified name of Function1: a(Object) is its invoke. */
package f.j.b;

import kotlin.jvm.functions.Function1;

public interface b_2 extends Function1 {
    Object a(Object p1);

    @Override
    default Object invoke(Object p1) {
        return a(p1);
    }
}
