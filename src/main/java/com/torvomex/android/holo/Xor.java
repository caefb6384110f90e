/*
 * Bitwise exclusive OR of whole-number operands, e.g. 6 ^ 3 gives 5.
 */
package com.torvomex.android.holo;

/**
 * '^' 运算符
 */
final class Xor extends Operator {
    Xor() {
        super("^", 9, false);
    }

    @Override
    final double apply(double lhs, double rhs) {
        long lhsL = (long)lhs;
        long rhsL = (long)rhs;

        // Rejects any operand whose long cast differs from it, such as 0.5.
        if (lhsL != lhs || rhsL != rhs) {
            throw new IllegalArgumentException("未对" + lhs + "," + rhs + "定义^操作符");
        }
        
        return lhsL ^ rhsL;
    }
}
