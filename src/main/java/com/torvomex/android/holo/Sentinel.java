/*
 * The private constructor keeps instance the only object of this type, so a reference to it can be
 * recognised by identity.
 */
package com.torvomex.android.holo;

/**
 * 单例标记对象
 */
final class Sentinel {
    static final Sentinel instance = new Sentinel();

    private Sentinel() {}
}
