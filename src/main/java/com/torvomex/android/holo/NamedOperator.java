/*
 * Pairs a name with the Operator it stands for; both fields are final and set once in the
 * constructor.
 */
package com.torvomex.android.holo;

/**
 * 命名运算符
 */
final class NamedOperator {

    /**
     * 运算符的名称
     */
    final String name;

    /**
     * 该名称对应的运算符
     */
    final Operator operator;

    NamedOperator(String name, Operator operator) {
        this.name = name;
        this.operator = operator;
    }
}
