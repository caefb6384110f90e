/*
 * Floating-point multiplication at level 3, the same level as division and remainder.
 */
package com.torvomex.android.holo;

/**
 * '*' 运算符
 */
final class Multiply extends Operator {
    Multiply() {
        super("*", 3, false);
    }

    @Override
    final double apply(double lhs, double rhs) {
        return lhs * rhs;
    }
}
