/*
 * The private constructor keeps instance the only object of this type, so it can be recognised by
 * identity.
 */
package com.torvomex.android.holo;

/**
 * 单例标记对象
 */
final class Placeholder {
    static final Placeholder instance = new Placeholder();

    private Placeholder() {}
}
