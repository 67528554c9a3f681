/*
 * Wraps a spliterator in a stream for each element type, passing the spliterator, the j3.c value
 * taken from it, and the parallel flag to a stream constructor.
 */
package j$.util.stream;

import j$.util.Spliterator;

import java.util.Objects;

public final class StreamSupport {
    private StreamSupport() { }

    public static Stream stream(final Spliterator spliterator, boolean parallel) {
        // A null spliterator fails here with NullPointerException, before any stream is built.
        Objects.requireNonNull(spliterator);
        return new O2.k(spliterator, j3.c(spliterator), parallel);
    }

    public static K1 doubleStream(Spliterator.a_2 spliterator, boolean parallel) {
        return new H1.g(spliterator, j3.c(spliterator), parallel);
    }

    public static IntStream intStream(Spliterator.b spliterator, boolean parallel) {
        return new R1.i(spliterator, j3.c(spliterator), parallel);
    }

    public static LongStream longStream(Spliterator.c spliterator, boolean parallel) {
        return new U1.g(spliterator, j3.c(spliterator), parallel);
    }
}
