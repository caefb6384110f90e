/*
 * Operator-stack entry pairing an operator with its preceding prefix operator.
 */
package com.torvomex.android.holo;

final class OperatorEntry {

	final Operator operator;
	final Operator trailingOperator;

	OperatorEntry(Operator operator, Operator trailingOperator) {
		this.operator = operator;
		this.trailingOperator = trailingOperator;
	}

}
