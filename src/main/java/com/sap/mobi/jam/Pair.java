/*
 * Immutable two-value holder with value-based equality and hashing, so pairs can act as map keys
 * or set members when their parts do.
 */
package com.sap.mobi.jam;

public final class Pair<A, B> {

    private final A object1;
    private final B object2;

    public static <A, B> Pair<A, B> make(final A object1, final B object2) {
        return new Pair<A, B>(object1, object2);
    }

    public Pair(final A object1, final B object2) {
        this.object1 = object1;
        this.object2 = object2;
    }

    public A fst() {
        return this.object1;
    }

    public B snd() {
        return this.object2;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Pair<?, ?>))
            return false;

        final Pair<?, ?> other = (Pair<?, ?>) object;
        // Each part is compared with equals, and two null parts count as equal; the type arguments
        // are not checked.
        return (object1 == null ? other.object1 == null : this.object1
                .equals(other.object1))
                && (object2 == null ? other.object2 == null : this.object2
                        .equals(other.object2));
    }

    @Override
    public int hashCode() {
        final int A = object1 == null ? 0 : object1.hashCode();
        final int B = object2 == null ? 0 : object2.hashCode();
        // With parts hashing to 1 and 2 this gives 629 + 37 + 2 = 668; two null parts give 629.
        return 17 * 37 + A * 37 + B;
    }

    @Override
    public String toString() {
        return "Pair: (" + object1 + ", " + object2 + ")";
    }
}
