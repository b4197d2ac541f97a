/* Stand-in for the Kotlin runtime's minified name of kotlin.reflect.KDeclarationContainer. */
package f.k;

import kotlin.reflect.KDeclarationContainer;

public interface d_2 extends KDeclarationContainer {
}
