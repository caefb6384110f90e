/*
 * Holds one compiled call; CompiledScript.execute looks up the name in the Processor each time the
 * call runs.
 */
package com.torvomex.android.holo;

/**
 * 方法名称及其参数列表
 */
final class ScriptMethodCall {
    final String name;
    // 该方法的参数列表
    final Argument[] arguments;

    /**
     * The arguments array is stored as passed, not copied.
     */
    ScriptMethodCall(String name, Argument[] arguments) {
        this.name = name;
        this.arguments = arguments;
    }
}
