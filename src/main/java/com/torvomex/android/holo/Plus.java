/*
 * Addition through the two-operand apply and unary plus through the one-operand apply, which
 * returns its operand unchanged, so +3 stays 3.
 */
package com.torvomex.android.holo;

/**
 * '+' 运算符 (加或正)
 */
final class Plus extends Operator {    
    Plus() {
        super("+", 4, true);
    }
    
    // 取正
    @Override
    final double apply(double rhs) {
        return rhs;
    }
    
    // 加
    @Override
    final double apply(double lhs, double rhs) {
        return lhs + rhs;
    }
}
