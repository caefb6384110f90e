/*
 * Bitwise AND of two operands, accepted only when both hold whole numbers, e.g. 6 & 3 gives 2.
 */
package com.torvomex.android.holo;

/**
 * '&' 运算符
 */
final class BitwiseAnd extends Operator {
    BitwiseAnd() {
        super("&", 8, false);
    }

    @Override
    final double apply(double lhs, double rhs) {
        long lhsL = (long)lhs;
        long rhsL = (long)rhs;

        // A fraction such as 2.5 casts to 2, which differs from the original, so it is rejected.
        if (lhsL != lhs || rhsL != rhs) {
            throw new IllegalArgumentException("未对" + lhs + "," + rhs + "定义&操作符");
        }
        
        // 按位与
        return lhsL & rhsL;
    }
}
