/*
 * Marks an opening parenthesis with the same Integer.MAX_VALUE precedence as CloseParen and no
 * apply override.
 */
package com.torvomex.android.holo;

/**
 * '(' 运算符
 */
final class OpenParen extends Operator {
    OpenParen() {
        // 与CloseParen有着相同的最高优先级
        super("(", Integer.MAX_VALUE, false);
    }
}
