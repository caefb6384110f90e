/*
 * Parsed call: method (null in validation mode), raw argument text evaluated later, and a prefix
 * operator applied to the result.
 */
package com.torvomex.android.holo;

final class FunctionCall {
	
	final ExpressionMethod method;
	final String arguments;
	final Operator postOperator;

	FunctionCall(ExpressionMethod method, String arguments,
			Operator postOperator) {
		this.method = method;
		this.arguments = arguments;
		this.postOperator = postOperator;
	}
	
}
