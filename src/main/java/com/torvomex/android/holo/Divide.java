/*
 * Floating-point division; dividing by zero yields Infinity or NaN instead of throwing.
 */
package com.torvomex.android.holo;

/**
 * '/' 运算符
 */
final class Divide extends Operator {
    Divide() {
        super("/", 3, false);
    }

    @Override
    final double apply(double lhs, double rhs) {
        return lhs / rhs;
    }
}
