/*
 * Plain JUnit checks of ExpressionParser.eval: precedence, unary operators, comparisons that yield
 * 1 or 0, logical and bitwise operators, bracketed variables, and built-in and added functions.
 * Errors surface as IllegalArgumentException. isValid is expected to reject only malformed syntax
 * and to accept well-formed calls that fail when run.
 */
package com.torvomex.android.holo;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExpressionParserTest {
    private final ExpressionParser p = new ExpressionParser();

    /**
     * Only IllegalArgumentException counts as the expected failure. Any other exception escapes
     * and fails the test.
     */
    private void fails(String expression) {
        try {
            p.eval(expression);
            fail(expression);
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void arithmeticAndUnary() {
        assertEquals(7, p.eval("1+2*3"), 0);
        assertEquals(9, p.eval(" ( 1 + 2 ) * 3 "), 0);
        assertEquals(3, p.eval("10-4-3"), 0);
        assertEquals(3.5, p.eval("7/2"), 0);
        // The remainder takes the dividend's sign, as in Java: -7 % 3 = -1.
        assertEquals(-1, p.eval("-7%3"), 0);
        assertEquals(-5, p.eval("-2-3"), 0);
        assertEquals(-1, p.eval(" -1"), 0);
        assertEquals(-6, p.eval("2*-3"), 0);
        assertEquals(-6, p.eval("-(1+2)*2"), 0);
        assertEquals(-6, p.eval("~(2+3)"), 0);
        assertEquals(-6, p.eval("~5"), 0);
        assertEquals(1, p.eval("!(1>2)"), 0);
        assertEquals(1, p.eval("!0+0"), 0);
    }

    @Test
    public void comparisonsLogicAndBits() {
        assertEquals(1, p.eval("3>2"), 0);
        assertEquals(0, p.eval("2>2"), 0);
        assertEquals(1, p.eval("2>=2"), 0);
        assertEquals(0, p.eval("2<=1"), 0);
        assertEquals(1, p.eval("1<2"), 0);
        assertEquals(1, p.eval("1+1>1"), 0);
        assertEquals(1, p.eval("1<2==1"), 0);
        assertEquals(0, p.eval("2!=2"), 0);
        assertEquals(1, p.eval("0>1||2>1&&1"), 0);
        assertEquals(0, p.eval("1&&0"), 0);
        // & binds tighter than |, so 6&3 = 2 and 4|2 = 6. + binds tighter than <<, so (1+1)<<2 =
        // 8.
        assertEquals(6, p.eval("4|6&3"), 0);
        assertEquals(5, p.eval("6^3"), 0);
        assertEquals(8, p.eval("1+1<<2"), 0);
        assertEquals(-4, p.eval("-8>>1"), 0);
        // A 64-bit unsigned shift of -1 by 60 leaves four one bits, 15. Fractional operands to
        // bitwise operators are rejected.
        assertEquals(15, p.eval("-1>>>60"), 0);
        fails("2.5&1");
        fails("1|0.5");
        fails("1<<0.5");
        fails("~1.5");
    }

    @Test
    public void variablesAndFunctions() {
        p.putVariable("x", -2);
        // With x = -2: -2*2 - (-2)/(-2) = -4 - 1 = -5. Undefined variable y fails.
        assertEquals(-5, p.eval("[x]*2-[x]/[x]"), 0);
        assertEquals(2, p.eval("-[x]"), 0);
        fails("[y]+1");
        assertEquals(5, p.eval("abs([x]-3)"), 0);
        assertEquals(p.eval("0+abs(-[x])"), p.eval("abs(-[x])"), 0);
        assertEquals(-5, p.eval("-abs(-5)"), 0);
        assertEquals(6, p.eval("max(1,abs(-2))*3"), 0);
        assertEquals(1, p.eval("min(1,2)"), 0);
        assertEquals(4, p.eval("sqrt(16)"), 0);
        assertEquals(1, p.eval("defined(\"x\")"), 0);
        assertEquals(1, p.eval("!defined(\"y\")"), 0);
        double r = p.eval("random()");
        assertTrue(r >= 0 && r == Math.floor(r));
        p.putMethod(new ExpressionMethod() {
            public String getName() {
                return "len";
            }

            public double invoke(ExpressionParser parser, Argument[] a) {
                assertSame(p, parser);
                // A quoted argument arrives with isString set. A numeric argument arrives as
                // evaluated text, so 1+[x]*-1 = 3 comes back as -3.
                return a[0].isString ? a[0].value.length() : -Double.parseDouble(a[1].value);
            }
        });
        assertEquals(7, p.eval("len(\"abc\")+4"), 0);
        assertEquals(-3, p.eval("len(0,1+[x]*-1)"), 0);
    }

    @Test
    public void errorsAndIsValid() {
        assertTrue(p.isValid("([u]+1)*abs(2)>=-3"));
        for (String e : new String[] {"1+", "()", "(1", "1)", "*2", "1!2", "1 2", "abc", "max(1,2", "2(1)"}) {
            fails(e);
            assertFalse(e, p.isValid(e));
        }
        // These are well-formed, so isValid accepts them. eval still fails them for a wrong
        // argument count or type, or an unknown function.
        for (String e : new String[] {"abs()", "abs(\"a\")", "max(1)", "defined(1)", "sqrt(1,2)", "nope(1)"}) {
            fails(e);
            assertTrue(e, p.isValid(e));
        }
        assertEquals(2, p.eval("2"), 0);
    }
}
