/*
 * Floating-point remainder keeping the sign of lhs, so -7 % 3 gives -1 and 7.5 % 2 gives 1.5.
 */
package com.torvomex.android.holo;

/**
 * '%' 运算符
 */
final class Modulo extends Operator {
    Modulo() {
        super("%", 3, false);
    }

    @Override
    final double apply(double lhs, double rhs) {
        return lhs % rhs;
    }
}
