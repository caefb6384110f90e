/*
 * Expression method abs, taking one numeric argument parsed as a double. A quoted string, or any
 * other number of arguments, throws IllegalArgumentException.
 */
package com.torvomex.android.holo;

/**
 * abs(n) 表达式方法
 */
public final class Abs implements ExpressionMethod {
    @Override
    public final String getName() {return "abs";}

    @Override
    public final double invoke(ExpressionParser parser, Argument[] arguments)
    throws IllegalArgumentException {
        switch (arguments.length) {
        case 1: // abs(n)
            if (!arguments[0].isString) {
                // A non-numeric value makes parseDouble throw NumberFormatException, which is
                // itself an IllegalArgumentException.
                return Math.abs(Double.parseDouble(arguments[0].value));
            }
            else {
                throw new IllegalArgumentException("abs(double n)方法参数类型不正确");
            }

        default:
            throw new IllegalArgumentException("abs(double n)方法参数数量不正确");
        }
    }
}
