/*
 * Short name FaceCallback uses for the Kotlin standard library's collection builders; hands on to listOf.
 */
package kotlin.collections;

import java.util.List;

public final class u {
    public static <T> List<T> f(T element) {
        return CollectionsKt.listOf(element);
    }
}
