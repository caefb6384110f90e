/*
 * Binary > at precedence 6, yielding 1 when lhs is larger and 0 otherwise.
 */
package com.torvomex.android.holo;

/**
 * '>' 运算符
 */
final class GreaterThan extends Operator {
    GreaterThan() {
        super(">", 6, false);
    }

    @Override
    final double apply(double lhs, double rhs) {
        return lhs > rhs ? 1 : 0;
    }
}
