/*
 * Expression method sqrt(n) taking exactly one non-string argument and returning its square root,
 * e.g. sqrt(16) gives 4.
 */
package com.torvomex.android.holo;

/**
 * sqrt(n) 表达式方法
 */
public final class Sqrt implements ExpressionMethod {
    @Override
    public final String getName() {return "sqrt";}
    
    @Override
    public final double invoke(ExpressionParser parser, Argument[] arguments)
    throws IllegalArgumentException {
        switch (arguments.length) {
        case 1: // sqrt(n)
            if (!arguments[0].isString) {
                // The text is read with Double.parseDouble, which throws NumberFormatException,
                // itself an IllegalArgumentException, on non-numeric text; a negative number gives
                // NaN rather than an error.
                return Math.sqrt(
                    Double.parseDouble(arguments[0].value)
                );
            }
            else {
                throw new IllegalArgumentException("sqrt(double n)方法参数类型不正确");
            }
            
        default: // 其他情况,参数个数均不正确,抛出异常
            throw new IllegalArgumentException("sqrt(double n)方法参数数量不正确");
        }
    }
}
