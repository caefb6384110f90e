/*
 * Pairs a name with a compiled script in two final fields set once by the constructor.
 */
package com.torvomex.android.holo;

/**
 * 带名称的已编译脚本
 */
final class NamedScript {
    final String name;
    final CompiledScript script;

    NamedScript(String name, CompiledScript script) {
        this.name = name;
        this.script = script;
    }
}
