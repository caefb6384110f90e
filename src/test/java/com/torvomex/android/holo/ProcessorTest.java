/*
 * Runs scripts through Processor. compile turns source text into an object, and parse executes
 * that object with a callback value. Variables are read back by name as doubles. The tests cover
 * the built-in calls, [name] variable reads, if/else chains, while with break, continue and
 * return, a host method added with putScriptMethod, and sources that compile must refuse. One
 * Processor serves all of a test's steps, so variables set by one run are seen by the next.
 */
package com.torvomex.android.holo;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProcessorTest {
    private final Processor p = new Processor();

    /**
     * Passes a null callback; only the scriptMethod test needs one.
     */
    private void run(String script) {
        p.parse(p.compile(script), null);
    }

    private double var(String name) {
        return p.getVariableDoubleValue(name);
    }

    @Test
    public void builtInMethods() {
        // The quoted text keeps its semicolon and braces, so the compiler does not split inside
        // string literals. Numbers log as doubles, so [b]-1 = 6-1 logs 5.0.
        run("putVar(\"a\", 1+2); putVar(\"b\", [a]*2); delVar(\"a\"); log(\"x;{}\"); log([b]-1);");
        assertFalse(p.definedVariable("a"));
        assertEquals(6, var("b"), 0);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Holo");
        assertEquals("x;{}", logs.get(0).msg);
        assertEquals("5.0", logs.get(1).msg);
        run("clearVars();");
        assertEquals(0, p.getVariableCount());
    }

    @Test
    public void ifChain() {
        Object s = p.compile("if ([x] > 2) { putVar(\"r\", 1); } else if ([x] >= 2) { putVar(\"r\", 2); }"
                + " else { putVar(\"r\", 3); } if (0) { putVar(\"r\", 4); }");
        // One compiled script is reused for x = 1, 2, 3 and must give r = 3, 2, 1. The trailing if
        // (0) never fires, so 0 counts as false.
        for (int x = 1; x <= 3; x++) {
            p.putVariable("x", x);
            p.parse(s, null);
            assertEquals(4 - x, var("r"), 0);
        }
    }

    @Test
    public void whileBreakContinueReturn() {
        run("putVar(\"i\",0);putVar(\"s\",0);while([i]<10){putVar(\"i\",[i]+1);"
                + "if([i]==3){continue;}if([i]==6){break;}putVar(\"s\",[s]+[i]);}");
        // i stops at 6 because break fires before 6 is added. s = 1+2+4+5 = 12, since continue
        // skips 3.
        assertEquals(6, var("i"), 0);
        assertEquals(12, var("s"), 0);
        // return inside a loop ends the whole script, not just the loop, so a stays 1 and the
        // later top-level return also skips what follows it.
        run("putVar(\"a\",1);while(1){if(1){return;}}putVar(\"a\",2);");
        assertEquals(1, var("a"), 0);
        run("return;putVar(\"a\",3);");
        assertEquals(1, var("a"), 0);
    }

    @Test
    public void scriptMethod() {
        final List<Object> got = new ArrayList<>();
        p.putScriptMethod(new ScriptMethod() {
            public String getName() {
                return "m";
            }

            public void invoke(Processor processor, Argument[] a, Object callback) {
                got.add(callback);
                for (Argument x : a)
                    got.add(x.isString + x.value);
            }
        });
        // Spaces around the commas are dropped. String arguments arrive unquoted with isString
        // true, while 1+[q] arrives as its source text, unevaluated, even though q is undefined.
        Object s = p.compile("m(\"a(;\" , 1+[q], \")}\");");
        p.parse(s, "cb");
        assertEquals(List.of("cb", "truea(;", "false1+[q]", "true)}"), got);
        // An unknown method name compiles, but fails with IllegalArgumentException only when run.
        Object u = p.compile("u(1);");
        try {
            p.parse(u, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // A null script does nothing, but a raw source string is refused: parse only takes what
        // compile returns.
        p.parse(null, null);
        try {
            p.parse("m(1);", null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void compileErrors() {
        // Each source must be refused at compile time, not when run. Among them are a missing
        // semicolon, unbalanced braces, brackets or quotes, an else with no if, a break or
        // continue outside a while, an assignment, an empty condition and an if body without
        // braces.
        for (String s : new String[] {"log(1)", "log(1);}", "while(1){break;", "log((1);", "log(\"a);",
                "else{}", "break;", "if(1){continue;}", "x = 1;", "if(){}",
                "if(1)log(1);", "a+b(1);"}) {
            try {
                p.compile(s);
                fail(s);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
