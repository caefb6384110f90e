/*
 * Returns 1 when lhs is below rhs, else 0, e.g. 2 < 3 gives 1.
 */
package com.torvomex.android.holo;

/**
 * '<' 运算符
 */
final class LessThan extends Operator {
    LessThan() {
        super("<", 6, false);
    }

    @Override
    final double apply(double lhs, double rhs) {
        return lhs < rhs ? 1 : 0;
    }
}
