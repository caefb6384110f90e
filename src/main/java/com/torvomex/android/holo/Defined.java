/*
 * Expression method that reports whether the ExpressionParser has a variable. It takes the name as
 * exactly one quoted string and throws IllegalArgumentException otherwise.
 */
package com.torvomex.android.holo;

/**
 * defined("name") 表达式方法, 1 when the variable is defined, else 0
 */
public final class Defined implements ExpressionMethod {
    @Override
    public final String getName() {return "defined";}

    @Override
    public final double invoke(ExpressionParser parser, Argument[] arguments)
    throws IllegalArgumentException {
        switch (arguments.length) {
        case 1: // defined(String name)
            if (arguments[0].isString) {
                // Returns 1 or 0 so the result works directly as an if or while condition.
                return parser.definedVariable(arguments[0].value) ? 1 : 0;
            }
            else {
                throw new IllegalArgumentException("defined(String name)方法参数类型不正确");
            }

        default:
            throw new IllegalArgumentException("defined(String name)方法参数数量不正确");
        }
    }
}
