/*
 * Stand-in for the Kotlin runtime's minified name of FunctionReference: c_4 is its receiver and
 * c(), d(), e() are getName(), getOwner(), getSignature().
 */
package f.j.c;

import kotlin.jvm.internal.FunctionReference;
import kotlin.reflect.KDeclarationContainer;

public abstract class g_2 extends FunctionReference {
    protected final Object c_4;

    public g_2(int arity, Object receiver) {
        super(arity, receiver);
        this.c_4 = receiver;
    }

    public abstract String c();

    public abstract f.k.d_2 d();

    public abstract String e();

    @Override
    public String getName() {
        return c();
    }

    @Override
    public KDeclarationContainer getOwner() {
        return d();
    }

    @Override
    public String getSignature() {
        return e();
    }
}
