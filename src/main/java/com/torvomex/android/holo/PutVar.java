/*
 * Script method that stores a number variable: it takes a string name and a non-string expression,
 * evaluates the expression with the processor's parser and saves the result under that name.
 */
package com.torvomex.android.holo;

/**
 * putVar(name,value) 脚本方法
 */
public final class PutVar implements ScriptMethod {
    @Override
    public final String getName() {return "putVar";}
    
    @Override
    public final void invoke(Processor processor, Argument[] arguments, Object callback)
    throws IllegalArgumentException {
        switch (arguments.length) {
        case 2: // putVar(String name , double value)
            // 第一个参数必须是字符串,第二个必须是数字
            if (arguments[0].isString && !arguments[1].isString) {
                processor.putVariable(
                    arguments[0].value,
                    processor.getExpressionParser().eval(arguments[1].value)
                );
            }
            else {
                throw new IllegalArgumentException("putVar(String name,double value)方法参数类型不正确");
            }
            break;
        
        // Any count other than two, zero included, throws before anything is stored.
        default: // 其它参数长度均视作参数长度不正确
            throw new IllegalArgumentException("putVar(String name,double value)方法参数数量不正确");
        }
    }
}
