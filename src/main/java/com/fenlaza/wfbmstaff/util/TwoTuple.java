/*
 * Holds two values of independent types in public final fields; tuple() lets the compiler infer
 * both types.
 */
package com.fenlaza.wfbmstaff.util;

/**
 * Immutable pair.
 */
public class TwoTuple<A, B> {
	public final A first;
	public final B second;

	public TwoTuple(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public static <A, B> TwoTuple<A, B> tuple(A first, B second) {
		return new TwoTuple<A, B>(first, second);
	}
}
