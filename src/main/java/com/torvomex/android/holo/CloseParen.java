/*
 * Marks a closing parenthesis; it overrides neither apply and carries only its symbol and
 * precedence.
 */
package com.torvomex.android.holo;

/**
 * ')' 运算符
 */
final class CloseParen extends Operator {
    CloseParen() {
        // 优先级最高
        super(")", Integer.MAX_VALUE, false);
    }
}
