/*
 * Script method clearVars, which takes no arguments. It clears every variable of the running
 * Processor and throws IllegalArgumentException when given any argument.
 */
package com.torvomex.android.holo;

/**
 * clearVars() 脚本方法
 */
public final class ClearVars implements ScriptMethod {
    @Override
    public final String getName() {return "clearVars";}

    @Override
    public final void invoke(Processor processor, Argument[] arguments, Object callback)
    throws IllegalArgumentException {
        if (arguments.length == 0) {
            processor.clearVariables();
        }
        else {
            throw new IllegalArgumentException("clearVars()方法参数数量不正确");
        }
    }
}
