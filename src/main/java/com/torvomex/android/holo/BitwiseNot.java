/*
 * Unary bitwise complement of a whole-number operand, e.g. ~5 gives -6; 1.5 is rejected because
 * its long cast differs.
 */
package com.torvomex.android.holo;

/**
 * '~' 一元运算符
 */
final class BitwiseNot extends Operator {
    BitwiseNot() {
        super("~", 2, true);
    }

    @Override
    final double apply(double rhs) {
        long rhsL = (long)rhs;

        if (rhsL != rhs) {
            throw new IllegalArgumentException("未对" + rhs + "定义~操作符");
        }
        
        return ~rhsL;
    }
}
