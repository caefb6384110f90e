/*
 * Script method that removes one variable from the Processor by name. Exactly one argument, a
 * quoted string, must be given; anything else throws IllegalArgumentException.
 */
package com.torvomex.android.holo;

/**
 * delVar(name) 脚本方法
 */
public final class DelVar implements ScriptMethod {
    @Override
    public final String getName() {return "delVar";}

    @Override
    public final void invoke(Processor processor, Argument[] arguments, Object callback)
    throws IllegalArgumentException {
        switch (arguments.length) {
        case 1: // delVar(String name)
            if (arguments[0].isString) {
                processor.removeVaraible(arguments[0].value);
            }
            else {
                throw new IllegalArgumentException("delVar(String name)方法参数类型不正确");
            }
            break;

        default:
            throw new IllegalArgumentException("delVar(String name)方法参数数量不正确");
        }
    }
}
