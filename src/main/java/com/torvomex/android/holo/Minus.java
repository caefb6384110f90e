/*
 * Negation through the one-operand apply, turning 5 into -5, and subtraction through the
 * two-operand one, at level 4 like Plus.
 */
package com.torvomex.android.holo;

/**
 * '-' 运算符(减或负)
 */
final class Minus extends Operator {
    Minus() {
        super("-", 4, true);
    }

    // 取负
    @Override
    final double apply(double rhs) {
        return -rhs;
    }

    @Override
    final double apply(double lhs, double rhs) {
        return lhs - rhs;
    }
}
