/*
 * Unary ! at precedence 2: 0 becomes 1, and anything else becomes 0.
 */
package com.torvomex.android.holo;

/**
 * '!' 一元运算符
 */
final class LogicalNot extends Operator {
    LogicalNot() {
        super("!", 2, true);
    }

    @Override
    final double apply(double rhs) {
        return rhs == 0 ? 1 : 0;
    }
}
