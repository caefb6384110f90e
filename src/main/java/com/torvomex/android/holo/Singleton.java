/*
 * One eagerly created instance exposed as INSTANCE; the constructor is private.
 */
package com.torvomex.android.holo;

final class Singleton {

	static final Singleton INSTANCE = new Singleton();

	private Singleton() {
	}
}
