/*
 * Inequality test returning 1 or 0; NaN against any value, itself included, gives 1.
 */
package com.torvomex.android.holo;

/**
 * '!=' 运算符
 */
final class NotEqual extends Operator {
    NotEqual() {
        super("!=", 7, false);
    }

    @Override
    final double apply(double lhs, double rhs) {
        return lhs != rhs ? 1 : 0;
    }
}
