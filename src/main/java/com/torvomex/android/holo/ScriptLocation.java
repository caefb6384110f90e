/*
 * Holds a compiled script together with an int index into it, both final.
 */
package com.torvomex.android.holo;

/**
 * 一个已编译脚本及其中的索引
 */
final class ScriptLocation {
    final CompiledScript script;
    final int index;

    ScriptLocation(CompiledScript script, int index) {
        this.script = script;
        this.index = index;
    }
}
