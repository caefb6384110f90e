/*
 * Right shift that fills with zeros, so -1 >>> 1 becomes the largest long, which the double result
 * can only approximate.
 */
package com.torvomex.android.holo;

/**
 * '>>>'运算符
 */
final class UnsignedShiftRight extends Operator {
    UnsignedShiftRight() {
        super(">>>", 5, false);
    }

    @Override
    final double apply(double lhs, double rhs) {
        long lhsL = (long)lhs;
        long rhsL = (long)rhs;

        if (lhsL != lhs || rhsL != rhs) {
            throw new IllegalArgumentException("未对" + lhs + "," + rhs + "定义>>>操作符");
        }
        
        // As in the other shifts, only the low six bits of the count are used.
        return lhsL >>> (int)rhsL;
    }
}
