/*
 * Equality test returning 1 or 0; NaN compared with anything, itself included, gives 0.
 */
package com.torvomex.android.holo;

/**
 * '==' 运算符
 */
final class Equal extends Operator {
    Equal() {
        super("==", 7, false);
    }

    @Override
    final double apply(double lhs, double rhs) {
        return lhs == rhs ? 1 : 0;
    }
}
