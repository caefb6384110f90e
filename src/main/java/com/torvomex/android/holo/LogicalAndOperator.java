/*
 * Binary && at precedence 11, giving 1 only when both operands are nonzero.
 */
package com.torvomex.android.holo;

final class LogicalAndOperator extends Operator {

	LogicalAndOperator() {
		super("&&", 11, false);
	}

	@Override
	final double apply(double d1, double d2) {
		return d1 != 0d && d2 != 0d ? 1 : 0;
	}
}
