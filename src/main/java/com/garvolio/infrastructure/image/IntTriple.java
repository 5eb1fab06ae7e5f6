/*
 * Holds three mutable int values in public fields, set once by the constructor.
 */
package com.garvolio.infrastructure.image;

public final class IntTriple {
    public int first;
    public int second;
    public int third;

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
