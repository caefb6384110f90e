/*
 * Holds one script argument.
 */
package com.torvomex.android.holo;

/**
 * 方法参数. A "..." literal keeps its text without the quotes; anything else is kept as given.
 */
public final class Argument {
    public final String value;
    public final boolean isString;

    Argument(String text) {
        isString = ExpressionParser.isStringLiteral(text);
        // Example: "gem" in quotes gives value gem with isString true, while 3.5 stays 3.5 with
        // isString false.
        value = isString ? text.substring(1, text.length() - 1) : text;
    }
}
