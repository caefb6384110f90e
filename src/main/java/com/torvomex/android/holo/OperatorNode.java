/*
 * Expression tree node built when the parser reduces an operator or closes a group that has a
 * prefix; evaluate recurses through evaluateBinary, which turns each operand (node, raw text or
 * function call) into a double before combining them.
 */
package com.torvomex.android.holo;

final class OperatorNode {

	private final ExpressionParser parser;
	private final Object operandOne;
	private final Object operandTwo;
	private final Operator centerOperator;
	private final Operator postOperator;

	OperatorNode(ExpressionParser parser, Object operandOne,
			Object operandTwo, Operator centerOperator, Operator postOperator) {
		this.parser = parser;
		this.operandOne = operandOne;
		this.operandTwo = operandTwo;
		this.centerOperator = centerOperator;
		this.postOperator = postOperator;
	}

	private static final double evaluateBinary(ExpressionParser parser,
			Object operandOne, Object operandTwo, Operator operator,
			Operator postOperator, boolean boolCheck) {
		double paramOne = 0d;
		boolean paramOneExist = false;
		// A missing left operand (null) is tolerated here but leaves paramOneExist false, which
		// ends in a syntax error below; any other unexpected type fails at once.
		if (operandOne instanceof OperatorNode) {
			paramOne = ((OperatorNode) operandOne).evaluate(boolCheck);
			paramOneExist = true;
		} else if (operandOne instanceof NamedOperator) {
			NamedOperator named = (NamedOperator) operandOne;
			paramOne = Double.parseDouble(ExpressionParser.substituteVariables(
					parser, named.name, boolCheck));
			if (named.operator != null) {
				paramOneExist = true;
				paramOne = boolCheck ? 0 : named.operator.apply(paramOne);
			} else
				paramOneExist = true;
		} else if (operandOne instanceof FunctionCall) {
			FunctionCall call = (FunctionCall) operandOne;
			paramOne = boolCheck ? 0
					: call.method.invoke(parser, ExpressionParser.parseArguments(parser, call.arguments));
			if (call.postOperator != null) {
				paramOneExist = true;
				paramOne = boolCheck ? 0 : call.postOperator.apply(paramOne);
			} else
				paramOneExist = true;
		} else if (operandOne != null) {
			ExpressionParser.throwSyntaxError();
		}

		// A null right operand is allowed only for the node built when ')' closes a group with a
		// prefix, where the center operator is null.
		double paramTwo = 0d;
		boolean paramTwoExist = true;
		if (operandTwo instanceof OperatorNode) {
			paramTwo = ((OperatorNode) operandTwo).evaluate(boolCheck);
		} else if (operandTwo instanceof NamedOperator) {
			NamedOperator named = (NamedOperator) operandTwo;
			paramTwo = Double.parseDouble(ExpressionParser.substituteVariables(
					parser, named.name, boolCheck));
			if (named.operator != null)
				paramTwo = boolCheck ? 0 : named.operator.apply(paramTwo);
		} else if (operandTwo instanceof FunctionCall) {
			FunctionCall call = (FunctionCall) operandTwo;
			paramTwo = boolCheck ? 0
					: call.method.invoke(parser, ExpressionParser.parseArguments(parser, call.arguments));
			if (call.postOperator != null) {
				paramTwo = boolCheck ? 0 : call.postOperator.apply(paramTwo);
			}
		} else {
			if (operandTwo != null) {
				ExpressionParser.throwSyntaxError();
			}
			paramTwoExist = false;
		}

		double result = 0d;
		// With both operands the center operator runs even in validation mode, and only the post
		// operator is replaced by 0 there; e.g. for a prefix before (2) the node holds "2", no
		// second operand and the prefix, so the result is that prefix applied to 2.0.
		if (paramOneExist && paramTwoExist) {
			result = operator.apply(paramOne, paramTwo);
			if (postOperator != null) {
				result = boolCheck ? 0 : postOperator.apply(result);
			}
		} else if (paramOneExist && !paramTwoExist && postOperator != null) {
			result = boolCheck ? 0 : postOperator.apply(paramOne);
		} else {
			ExpressionParser.throwSyntaxError();
		}

		return result;
	}

	final double evaluate(boolean boolCheck) {
		return evaluateBinary(parser, operandOne, operandTwo,
				centerOperator, postOperator, boolCheck);
	}

}
