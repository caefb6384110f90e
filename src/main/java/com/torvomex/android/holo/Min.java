/*
 * Expression method min: exactly two non-string arguments, parsed from their text and compared
 * with Math.min; a wrong count or a string argument throws.
 */
package com.torvomex.android.holo;

public final class Min implements ExpressionMethod {

	@Override
	public final String getName() {
		return "min";
	}

	@Override
	public final double invoke(ExpressionParser parser, Argument[] arguments)
			throws IllegalArgumentException {
		if (arguments.length != 2) {
			throw new IllegalArgumentException("min(double a,double b)方法参数不正确");
		} else if (arguments[0].isString || arguments[1].isString) {
			throw new IllegalArgumentException("min(double a,double b)方法参数类型不正确");
		} else
			return Math.min(Double.parseDouble(arguments[0].value), Double.parseDouble(arguments[1].value));
	}
}
