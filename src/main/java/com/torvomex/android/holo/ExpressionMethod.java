/*
 * A function callable in expressions; invoke receives the parser and the parsed arguments and
 * returns a double.
 */
package com.torvomex.android.holo;

/**
 * 表达式方法
 */
public interface ExpressionMethod {
    String getName();

    double invoke(ExpressionParser parser, Argument[] arguments) throws IllegalArgumentException;
}
