/*
 * Left shift of whole-number operands, e.g. 1 << 3 gives 8.
 */
package com.torvomex.android.holo;

/**
 * '<<' 运算符
 */
final class ShiftLeft extends Operator {
    ShiftLeft() {
        super("<<", 5, false);
    }

    @Override
    final double apply(double lhs, double rhs) {
        long lhsL = (long)lhs;
        long rhsL = (long)rhs;

        if (lhsL != lhs || rhsL != rhs) {
            throw new IllegalArgumentException("未对" + lhs + "," + rhs + "定义<<操作符");
        }
        
        // Java uses only the low six bits of a long shift count, so 1 << 64 gives 1.
        return lhsL << (int)rhsL;
    }
}
