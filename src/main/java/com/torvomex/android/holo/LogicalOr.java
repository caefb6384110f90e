/*
 * Logical OR giving 0 only when both operands are exactly zero; any other value, NaN included,
 * counts as true.
 */
package com.torvomex.android.holo;

/**
 * '||' 布尔运算符
 */
final class LogicalOr extends Operator {
    LogicalOr() {
        super("||", 12, false);
    }

    @Override
    final double apply(double lhs, double rhs) {
        return lhs == 0.0 && rhs == 0.0 ? 0 : 1;
    }
}
