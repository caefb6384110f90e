/*
 * A statement-level method that scripts call by name; invoke receives the Processor, the arguments
 * and the caller's callback.
 */
package com.torvomex.android.holo;

/**
 * 脚本方法
 */
public interface ScriptMethod {
    String getName();

    void invoke(Processor processor, Argument[] arguments, Object callback) throws IllegalArgumentException;
}
