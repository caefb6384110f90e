/*
 * Base class for expression operators, holding the symbol, the precedence and whether the operator
 * is unary.
 */
package com.torvomex.android.holo;

/**
 * 运算符. A lower precedence number binds tighter. An operator that gives no apply for one or two
 * operands is a syntax error when used that way.
 */
abstract class Operator {
    final String symbol;
    final int precedence;
    final boolean unary;

    Operator(String symbol, int precedence, boolean unary) {
        this.symbol = symbol;
        this.precedence = precedence;
        this.unary = unary;
    }

    double apply(double rhs) {
        // Both default apply methods throw a syntax error. Subclasses override only the arity they
        // support, as LogicalNot does for one operand and GreaterThan for two.
        ExpressionParser.throwSyntaxError();
        return 0d;
    }

    double apply(double lhs, double rhs) {
        ExpressionParser.throwSyntaxError();
        return 0d;
    }
}
