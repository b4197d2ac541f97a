/* Stand-in for the Kotlin runtime's minified name of kotlin.jvm.internal.Reflection. */
package f.j.c;

import kotlin.jvm.internal.Reflection;

public final class m {
    private m() {
    }

    /**
     * Unlike Reflection.getOrCreateKotlinClass, this returns a fresh wrapper on each call, which
     * equals only itself and forwards only getMembers.
     */
    public static f.k.d_2 a(final Class<?> javaClass) {
        return new f.k.d_2() {
            @Override
            public java.util.Collection<kotlin.reflect.KCallable<?>> getMembers() {
                return Reflection.getOrCreateKotlinClass(javaClass).getMembers();
            }
        };
    }
}
