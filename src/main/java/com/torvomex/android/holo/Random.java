/*
 * Expression method random() that returns the int from Assistant.getRandomInt widened to double;
 * each instance keeps its own java.util.Random, created once along with the instance.
 */
package com.torvomex.android.holo;

import com.torvomex.android.util.Assistant;

/**
 * random() 表达式方法
 */
public final class Random implements ExpressionMethod {
    private java.util.Random generator = new java.util.Random();
    
    Random() {}
    
    @Override
    public final String getName() {return "random";}
    
    @Override
    public final double invoke(ExpressionParser parser, Argument[] arguments)
    throws IllegalArgumentException {
        switch (arguments.length) {
        // Only an empty argument list is accepted; random(5) throws the count error.
        case 0: // random()
            return Assistant.getRandomInt(0, Integer.MAX_VALUE, generator);
            
        default: // 其他情况,参数个数均不正确,抛出异常
            throw new IllegalArgumentException("random()方法参数数量不正确");
        }
    }
}
