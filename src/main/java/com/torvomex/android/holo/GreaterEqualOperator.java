/*
 * Binary >= at precedence 6, giving 1 when true, else 0.
 */
package com.torvomex.android.holo;

final class GreaterEqualOperator extends Operator {

	GreaterEqualOperator() {
		super(">=", 6, false);
	}

	@Override
	final double apply(double d1, double d2) {
		return d1 >= d2 ? 1 : 0;
	}
}
