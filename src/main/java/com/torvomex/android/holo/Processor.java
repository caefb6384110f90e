/*
 * Compiles script text into CompiledScript objects and runs them, while managing three kinds of
 * names: script methods kept in its own Hashtable, plus expression methods and variables stored in
 * and read from the current ExpressionParser. compile and parse are the two halves of running a
 * script: compile produces the object, and parse accepts only that type and passes it, the
 * callback and this Processor to CompiledScript.execute. Replacing the parser through
 * setExpressionParser therefore replaces every expression method and variable visible through this
 * class, but leaves the script methods untouched.
 */
package com.torvomex.android.holo;

import com.torvomex.android.game.ScriptCompiler;
import com.torvomex.android.game.ScriptParser;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 脚本处理器,支持“表达式方法”、“脚本方法”、“变量”等诸多语言特性,可实现脚本的编写、解析、执行.
 */
public final class Processor implements ScriptCompiler, ScriptParser {
    /** 表达式方法解析器 */
    private ExpressionParser expressionParser;
    
    /** 脚本方法 */
    private Hashtable scriptMethods;
    
    /**
     * 创建一个新的Processor实例，通过 Processor#getExpressionParser() 可获取到新创建的表达式方法解析器实例。
     *
     * @see #getExpressionParser()
     */    
    public Processor() {
        // The parser built here is the one getExpressionParser returns afterwards.
        this(new ExpressionParser());
    }
    
    /**
     * 使用指定的表达式方法解析器创建一个新的Processor实例。
     *
     * @param expressionParser 用于解析脚本中的常用表达式的解析器
     * @throw IllegalArgumentException 如果expressionParser为null，将会抛出该异常
     */
    public Processor(ExpressionParser expressionParser) {
        // Runs first, so a null parser is rejected before any other state is built.
        setExpressionParser(expressionParser);
        
        // 为新创建的Processor添加“脚本方法”
        scriptMethods = new Hashtable();
        putScriptMethod(new PutVar()); // 定义“putVar”方法
        putScriptMethod(new DelVar());
        putScriptMethod(new ClearVars());
        putScriptMethod(new Log());
    }
    
    /**
     * 使当前Processor不再拥有任何变量
     *
     */
    public final void clearVariables() {
        // Variables live in the parser, so this clears only the set held by the parser in use now.
        expressionParser.clearVariables();
    }
    
    /**
     * 编译脚本文本, 编译结果由 #parse(Object, Object) 执行
     *
     * @throw IllegalArgumentException 如果脚本格式不正确
     */
    @Override
    public final Object compile(String script) throws IllegalArgumentException {
        // The result is typed Object, but parse accepts it because it is a CompiledScript.
        return CompiledScript.compile(script);
    }

    /**
     * 判断是否已经定指义了一个“表达式方法”
     *
     * @param methodName 待判断的表达式方法名称
     * @return 如果该“表达式方法”已经声明了则返回true,否则返回false
     */
    public final boolean definedExpressionMethod(String methodName) {
        return expressionParser.definedMethod(methodName);
    }
    
    /**
     * 判断是否已经定指义了一个“脚本方法”
     *
     * @param methodName 待判断的脚本方法名称
     * @return 如果该“脚本方法”已经声明了则返回true,否则返回false
     */    
    public final boolean definedScriptMethod(String methodName) {
        // Hashtable rejects null keys, so a null name throws NullPointerException instead of
        // returning false.
        return scriptMethods.containsKey(methodName);
    }
    
    /**
     * 判断是否已经定指义了一个变量
     *
     * @param variableName 待判断的变量名称
     * @return 如果该变量已经声明了则返回true,否则返回false
     */
    public final boolean definedVariable(String variableName) {
        return expressionParser.definedVariable(variableName);
    }
    
    /**
     * 获取与指定的名称的“表达式方法”的实例.
     */
    public final ExpressionMethod getExpressionMethod(String methodName) 
    throws IllegalArgumentException {
        return expressionParser.getMethod(methodName);
    }
    
    /**
     * 返回当前拥有的“表达式方法个数”
     *
     * @return 当前拥有的“表达式方法个数”
     */
    public final int getExpressionMethodCount() {
        return expressionParser.getMethodCount();
    }
    
    /**
     * 获取当前拥有的“表达式方法”的名称列表
     *
     * @return 一个包含所有“表达式方法”名称的数组
     */    
    public final String[] getExpressionMethodNames() {
        // Delegates to the parser, so the list reflects the parser in use now, not this
        // Processor's own table.
        return expressionParser.getMethodNames();
    }
    
    /**
     * 获取当前正在使用的ExpressionParser实例
     *
     * @return Processor用于解析脚本文本中的表达式正在使用的ExpressionParser实例
     * @see #setExpressionParser(ExpressionParser)
     */
    public final ExpressionParser getExpressionParser() {
        return expressionParser;
    }
    
    /**
     * 获取指定方法名称的“脚本方法”实例,如果指定的“脚本方法”未定义,抛出IllegalArgumentException.
     *
     * @throw IllegalArgumentException 如果对应的方法未定义,将会抛出该异常
     */
    public final ScriptMethod getScriptMethod(String methodName)
    throws IllegalArgumentException {
        // Hashtable never stores null values, so a null here can only mean the name is absent.
        ScriptMethod method = (ScriptMethod)scriptMethods.get(methodName);
        
        if (method == null) {
            throw new IllegalArgumentException(methodName + "方法未定义");
        }
        else {
            return method;
        }
    }
    
    /**
     * 返回当前拥有的“脚本方法个数”
     *
     * @return 当前拥有的“脚本方法”个数 
     */
    public final int getScriptMethodCount() {
        return scriptMethods.size();
    }
    
    /**
     * 获取当前拥有的“脚本方法”的名称列表
     *
     * @return 一个包含所有“脚本方法”名称的数组
     */
    public final String[] getScriptMethodNames() {
        Enumeration keys = scriptMethods.keys();
        // The array is sized from the table and filled from its key enumeration, so names come out
        // in Hashtable order, not in the order they were added.
        String[] names = new String[scriptMethods.size()];
        
        for (int i = 0; i < names.length; i++) {
            names[i] = (String)keys.nextElement();
        }
        
        return names;
    }
    
    /**
     * 返回当前拥有的“变量个数”
     *
     * @return 当前拥有的“变量”个数
     */
    public final int getVariableCount() {
        return expressionParser.getVariableCount();
    }
    
    /**
     * 返回当前指定名称的变量的数字值
     */
    public final double getVariableDoubleValue(String variableName)
    throws IllegalArgumentException {
        return expressionParser.getVariableDoubleValue(variableName);
    }
    
    /**
     * 获取当前拥有的“变量”的名称列表
     *
     * @return 一个包含所有“变量”名称的数组
     */    
    public final String[] getVariableNames() {
    return expressionParser.getVariableNames();
    }
    
    /**
     * 获取当前指定名称的变量的字符串值
     */
    public final String getVariableValue(String variableName)
    throws IllegalArgumentException {
        return expressionParser.getVariableValue(variableName);
    }
    
    /**
     * 对编译好的脚本文本进行解析
     *
     * @param script 编译好的脚本文本对象,必须是CompiledScript类的实例.
     * @param callback 回调对象,由脚本实现者决定该对象的含义
     * @throw IllegalArgumentException 如果script不是CompiledScript实例,将会抛出该异常
     */
    @Override
    public final synchronized void parse(Object script, Object callback)
    throws IllegalArgumentException {
        // 如果脚本文件为null,直接退出不做任何操作
        if (script == null) return;
        
        // Only a CompiledScript, as returned by compile, gets here; a raw script String throws
        // instead. Because parse is synchronized, two parse calls on one Processor run one after
        // the other.
        if (script instanceof CompiledScript) {
            CompiledScript.execute(this,
                (CompiledScript)script, // 需要解析的脚本文本
                callback,
                false
            );
        }
        else {
            // 如果传入的不是CompiledScript类的实例
            throw new IllegalArgumentException(
                "参数script必须是CompiledScript实例"
            );
        }
    }
    
    /**
     * 将一个“表达式方法” ExpressionMethod 实例放入到当前Processor中
     *
     * @param expressionMethod “表达式方法”实例
     */
    public final void putExpressionMethod(ExpressionMethod expressionMethod)
    throws IllegalArgumentException {
        expressionParser.putMethod(expressionMethod);
    }
    
    /**
     * 将一个“脚本方法”ScriptMethod实例放入到当前Processor中
     *
     * @param scriptMethod “脚本方法”实例
     */
    public final void putScriptMethod(ScriptMethod scriptMethod)
    throws IllegalArgumentException {
        // 验证名称是否有效
        ExpressionParser.validateName(scriptMethod.getName());
        
        // The name was validated just above, so an invalid name throws before the table changes;
        // an existing entry under the same name is replaced, not kept.
        scriptMethods.put(scriptMethod.getName(), scriptMethod);
    }
    
    /**
     * 往Processor中设置一个数字类型的变量
     *
     * @param variableName 变量名称
     * @param variableValue 变量值
     */
    public final void putVariable(String variableName, double variableValue)
    throws IllegalArgumentException {
        // Stored in the current parser, so it drops from view if setExpressionParser installs
        // another.
        expressionParser.putVariable(variableName, variableValue);
    }
    
    /**
     * 往Processor中设置一个字符串类型的变量
     */
    public final void putVariable(String variableName, String variableValue)
    throws IllegalArgumentException {
        expressionParser.putVariable(variableName, variableValue);
    }
    
    /**
     * 将指定名称的“表达式方法”从Processor中移除
     */
    public final void removeExpressionMethod(String methodName) {
        expressionParser.removeMethod(methodName);
    }
    
    /**
     * 将指定名称的“脚本方法”从Processor中移除
     */
    public final void removeScriptMethod(String methodName) {
        // Removing a name that is not present leaves the table unchanged without error.
        scriptMethods.remove(methodName);
    }
    
    /**
     * 从当前Processor中删除指定的变量
     */
    public final void removeVaraible(String variableName) {
        expressionParser.removeVaraible(variableName);
    }
    
    /**
     * 设置当前需要使用的ExpressionParser实例,该实例将用于解析脚本中的表达式.
     *
     * @throw IllegalArgumentException 如果expressionParser为null,将会抛出该异常
     * @see #getExpressionParser()
     */
    public final void setExpressionParser(ExpressionParser expressionParser)
    throws IllegalArgumentException {
        // Both constructors pass through here, so a Processor always holds a non-null parser.
        if (expressionParser == null) {
            throw new IllegalArgumentException("必须传入一个脚本解析器实例");
        }
        else {
            this.expressionParser = expressionParser;
        }
    }
}
