/*
 * Pairs an operator with its index in the expression text.
 */
package com.torvomex.android.holo;

/**
 * 表达式中的一个运算符及其位置
 */
final class Token {
    final Operator operator;
    final int position;

    Token(Operator operator, int position) {
        this.operator = operator;
        this.position = position;
    }
}
