/*
 * Immutable holder of two values of independent types, used to return a process's exit status
 * together with its output. It defines no equals or hashCode, so two pairs compare by identity.
 */
package com.velvera.ssm.common;

/**
 * Two values kept together.
 *
 * @param <F> the type of the first value
 * @param <S> the type of the second value
 */
public class Pair<F, S> {
    /** The first value. */
    private final F mFirst;
    /** The second value. */
    private final S mSecond;

    /**
     * Creates a pair.
     *
     * @param first  the first value
     * @param second the second value
     */
    public Pair(F first, S second) {
        mFirst = first;
        mSecond = second;
    }

    /**
     * Gets the first value.
     *
     * @return the first value
     */
    public F getFirst() {
        return mFirst;
    }

    /**
     * Gets the second value.
     *
     * @return the second value
     */
    public S getSecond() {
        return mSecond;
    }
}
