/*
 * Compiles script text into a tree of statement objects and runs that tree against a Processor.
 * compile walks the text once by index. compileBlock reads a word at a time and builds the
 * matching statement for if, while, break, continue, return or a method call. It recurses into
 * braced blocks through compileBraced, and each block comes back with the index just past it.
 * execute runs the tree, looking up method names and evaluating conditions through the Processor
 * every time, and passes break, continue and return markers outward until a loop or the outermost
 * call consumes them. Errors are thrown as IllegalArgumentException with a script-error prefix.
 */
package com.torvomex.android.holo;

import java.util.ArrayList;

/**
 * 编译好的脚本. Each statement is a ScriptMethodCall, a NamedScript (a while
 * loop, named by its condition), a NamedScript[] (an if chain, each part named by its condition
 * and the else part by null), or a marker: Sentinel for break, Placeholder for continue and
 * Singleton for return.
 */
final class CompiledScript {
    private final Object[] statements;

    private CompiledScript(Object[] statements) {
        this.statements = statements;
    }

    /**
     * @throws IllegalArgumentException 如果脚本格式不正确
     */
    static CompiledScript compile(String text) throws IllegalArgumentException {
        // At the top level the text is not in a loop, so break and continue are errors. It is not
        // braced either, so compiling runs to the end of the text and a stray } is an error.
        return compileBlock(text, 0, false, false).script;
    }

    /**
     * Runs the statements in order and returns how the script ended: null when it ran to its end,
     * else the break, continue or return marker, which a nested block hands to the block around
     * it. The outermost call (nested false) takes any marker as the end of the script.
     */
    static Object execute(Processor processor, CompiledScript script, Object callback, boolean nested)
    throws IllegalArgumentException {
        for (int i = 0; i < script.statements.length; i++) {
            Object statement = script.statements[i];
            // Stays null unless this statement ended the block.
            Object end = null;

            if (statement instanceof ScriptMethodCall) {
                ScriptMethodCall call = (ScriptMethodCall)statement;
                // Looked up now, so a method added after compiling is found and an unknown one
                // throws here.
                processor.getScriptMethod(call.name).invoke(processor, call.arguments, callback);
            }
            else if (statement instanceof NamedScript) {
                NamedScript loop = (NamedScript)statement;
                // The condition is evaluated again before each pass, so the loop sees variable
                // changes made by its body.
                while (isTrue(processor, loop.name)) {
                    end = execute(processor, loop.script, callback, true);
                    // A break ends only this loop: end is cleared so the block around it carries
                    // on.
                    if (end == Sentinel.instance) {
                        end = null;
                        break;
                    }
                    // A return keeps end set, so it propagates out through every enclosing block.
                    if (end == Singleton.INSTANCE) {
                        break;
                    }
                    // A continue, or a pass that ran to its end, clears end and tests the
                    // condition again.
                    end = null;
                }
            }
            else if (statement instanceof NamedScript[]) {
                NamedScript[] branches = (NamedScript[])statement;
                for (int j = 0; j < branches.length; j++) {
                    // Branches are tried in order and at most one body runs. The else part, named
                    // null, always matches; without it, no true condition means nothing runs.
                    if (branches[j].name == null || isTrue(processor, branches[j].name)) {
                        end = execute(processor, branches[j].script, callback, true);
                        break;
                    }
                }
            }
            else {
                // Any other object is a break, continue or return marker.
                end = statement;
            }

            if (end != null) {
                // Example: for a return inside a while inside an if, the while's run returns
                // Singleton to the if's block, which hands it up to here. At the outermost level
                // it simply stops the script, returning null.
                return nested ? end : null;
            }
        }
        return null;
    }

    private static boolean isTrue(Processor processor, String expression) {
        // Any non-zero value counts as true, matching the 1 and 0 that the ! and > operators
        // yield.
        return processor.getExpressionParser().eval(expression) != 0;
    }

    private static void throwScriptError(String message) {
        throw new IllegalArgumentException("脚本错误: " + message);
    }

    private static int skipSpaces(String text, int index) {
        // Every char at or below space, control chars included, counts as blank.
        while (index < text.length() && text.charAt(index) <= ' ') {
            index++;
        }
        return index;
    }

    private static boolean isWordChar(char c) {
        // A word ends at a blank, a bracket, a brace, a semicolon, a quote or a comma, so if(x)
        // splits into if and (x).
        return c > ' ' && "(){};\",".indexOf(c) == -1;
    }

    private static int wordEnd(String text, int index) {
        while (index < text.length() && isWordChar(text.charAt(index))) {
            index++;
        }
        return index;
    }

    private static int expect(String text, int index, char c) {
        index = skipSpaces(text, index);
        // Skips blanks first, then throws if the text ends or a different char comes.
        if (index >= text.length() || text.charAt(index) != c) {
            throwScriptError("缺少 " + c);
        }
        return index + 1;
    }

    /**
     * Returns the index just past the ')' that closes the '(' at index. Text inside "..." is not
     * counted.
     */
    private static int closingParen(String text, int index) {
        int depth = 0;
        boolean quoted = false;
        // Example: for ("a)", b) starting at the first (, the ) inside the quotes is skipped, so
        // depth reaches 0 only at the last ), and its index plus 1 is returned.
        for (int i = index; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                // Inside quotes a backslash skips the next char, so an escaped quote does not
                // close the string.
                if (c == '\\') {
                    i++;
                }
                else if (c == '"') {
                    quoted = false;
                }
            }
            else if (c == '"') {
                quoted = true;
            }
            else if (c == '(') {
                depth++;
            }
            else if (c == ')' && --depth == 0) {
                return i + 1;
            }
        }
        throwScriptError(quoted ? "引号不匹配" : "括号不匹配");
        // Not reached, since throwScriptError always throws.
        return -1;
    }

    private static ScriptLocation compileBraced(String text, int index, boolean inLoop) {
        // inLoop is passed on, so a break inside an if inside a while is still accepted.
        return compileBlock(text, expect(text, index, '{'), inLoop, true);
    }

    /**
     * Compiles statements from index up to the '}' that closes the block, or to the end of the
     * text when braced is false, and returns the block with the index just past it.
     */
    private static ScriptLocation compileBlock(String text, int index, boolean inLoop, boolean braced) {
        ArrayList statements = new ArrayList();
        while (true) {
            index = skipSpaces(text, index);
            if (index >= text.length()) {
                if (braced) {
                    throwScriptError("缺少 }");
                }
                break;
            }
            if (text.charAt(index) == '}') {
                if (!braced) {
                    throwScriptError("多余的 }");
                }
                index++;
                break;
            }

            // An empty word means the next char is a delimiter such as ( or ;, and it is rejected
            // below as an unrecognised statement.
            int end = wordEnd(text, index);
            String word = text.substring(index, end);
            index = end;

            if (word.equals("if")) {
                ArrayList branches = new ArrayList();
                while (true) {
                    int open = skipSpaces(text, index);
                    // condition returns the index past the ), so the text from open + 1 to index -
                    // 1, trimmed, is the condition.
                    index = condition(text, open);
                    ScriptLocation block = compileBraced(text, index, inLoop);
                    branches.add(new NamedScript(text.substring(open + 1, index - 1).trim(), block.script));
                    index = block.index;

                    // Looks ahead for else without consuming it, so a following statement stays
                    // unread when there is no else.
                    int next = skipSpaces(text, index);
                    end = wordEnd(text, next);
                    if (!text.substring(next, end).equals("else")) {
                        break;
                    }
                    int afterElse = skipSpaces(text, end);
                    end = wordEnd(text, afterElse);
                    // An else if loops back to read another condition; a plain else must be braced
                    // and ends the chain.
                    if (text.substring(afterElse, end).equals("if")) {
                        index = end;
                    }
                    else {
                        block = compileBraced(text, afterElse, inLoop);
                        branches.add(new NamedScript(null, block.script));
                        index = block.index;
                        break;
                    }
                }
                // Stored as an array so that execute can tell an if chain apart from a single
                // while NamedScript.
                statements.add(branches.toArray(new NamedScript[branches.size()]));
            }
            else if (word.equals("while")) {
                int open = skipSpaces(text, index);
                index = condition(text, open);
                // The body is compiled with inLoop true, which allows break and continue in it and
                // in any if nested inside it.
                ScriptLocation block = compileBraced(text, index, true);
                statements.add(new NamedScript(text.substring(open + 1, index - 1).trim(), block.script));
                index = block.index;
            }
            else if (word.equals("else")) {
                throwScriptError("else 没有对应的 if");
            }
            else if (word.equals("break") || word.equals("continue")) {
                if (!inLoop) {
                    throwScriptError(word + " 不在 while 中");
                }
                index = expect(text, index, ';');
                // These are shared marker instances, and execute compares them by identity.
                statements.add(word.equals("break") ? Sentinel.instance : Placeholder.instance);
            }
            else if (word.equals("return")) {
                index = expect(text, index, ';');
                statements.add(Singleton.INSTANCE);
            }
            else {
                if (word.length() == 0) {
                    throwScriptError("无法识别的语句");
                }
                // The name is checked against the expression parser's name rules; the method
                // itself is looked up only when the script runs.
                ExpressionParser.validateName(word);
                int open = skipSpaces(text, index);
                if (open >= text.length() || text.charAt(open) != '(') {
                    throwScriptError("无法识别的语句");
                }
                index = closingParen(text, open);
                // The raw text inside the parentheses is split into arguments below.
                statements.add(new ScriptMethodCall(word, arguments(text.substring(open + 1, index - 1))));
                index = expect(text, index, ';');
            }
        }
        return new ScriptLocation(new CompiledScript(statements.toArray()), index);
    }

    /**
     * Checks the "(expr)" of an if or while at index and returns the index just past it.
     */
    private static int condition(String text, int index) {
        if (index >= text.length() || text.charAt(index) != '(') {
            throwScriptError("缺少 (");
        }
        int end = closingParen(text, index);
        // Example: if ( ) fails here, while if (x) passes with the condition x.
        if (text.substring(index + 1, end - 1).trim().length() == 0) {
            throwScriptError("条件为空");
        }
        return end;
    }

    private static Argument[] arguments(String text) {
        // Blank text gives no arguments rather than one empty argument.
        if (text.trim().length() == 0) {
            return ExpressionParser.EMPTY_ARGUMENTS;
        }
        ArrayList arguments = new ArrayList();
        ArgumentTokenizer tokenizer = new ArgumentTokenizer(text);
        while (tokenizer.hasMore()) {
            // Each piece is trimmed so that Argument recognises its quotes.
            arguments.add(new Argument(tokenizer.nextArgument().trim()));
        }
        return (Argument[])arguments.toArray(new Argument[arguments.size()]);
    }
}
