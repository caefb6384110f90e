/*
 * Returns 1 when lhs is at most rhs, else 0; shares level 6 with LessThan.
 */
package com.torvomex.android.holo;

/**
 * '<=' 运算符
 */
final class LessOrEqual extends Operator {
    LessOrEqual() {
        super("<=", 6, false);
    }

    @Override
    final double apply(double lhs, double rhs) {
        return lhs <= rhs ? 1 : 0;
    }
}
