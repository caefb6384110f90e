/*
 * Evaluates infix expressions to a double using two stacks: parseExpression scans the text with
 * findNextToken, pushes the text between operators as raw operands and hands operators to
 * pushOperator, which reduces tighter-binding stacked operators into OperatorNode trees. A name
 * directly followed by '(' becomes a FunctionCall whose argument text is split and evaluated later
 * by parseArguments. evaluateStack then reduces what is left and evaluates the single root,
 * substituting [name] variables from the variable table and invoking registered methods. The
 * stacks are per-instance state filled by one parse and cleared after each eval or isValid, both
 * synchronized on the instance; nested argument evaluation uses a copy with its own stacks.
 */
package com.torvomex.android.holo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

/**
 * 表达式解析引擎
 */
public final class ExpressionParser {

	/**
	 * Shared zero-length array returned for a call whose argument text is empty, so no new array
	 * is built per call.
	 */
	static final Argument[] EMPTY_ARGUMENTS = new Argument[0];

	/**
	 * Operator table scanned in index order by findNextToken and validateName; filled once in the
	 * static block.
	 */
	private static final Operator[] OPERATORS = new Operator[23];

	// 方法表
	private Hashtable methods;

	// 操作数堆栈
	private Stack operandStack;

	// 操作符堆栈
	private Stack operatorStack;

	// 变量表
	private Hashtable variables;

	static {
		// Order matters: findNextToken takes the first entry whose symbol matches at a position,
		// so any symbol that begins a longer symbol must sit after that longer one, or the longer
		// one could never be matched.
		OPERATORS[0] = new OpenParen();
		OPERATORS[1] = new CloseParen();
		OPERATORS[2] = new UnsignedShiftRight();
		OPERATORS[3] = new ShiftLeft();
		OPERATORS[4] = new ShiftRight();
		OPERATORS[5] = new Plus();
		OPERATORS[6] = new Minus();
		OPERATORS[7] = new Multiply();
		OPERATORS[8] = new Divide();
		OPERATORS[9] = new Equal();
		OPERATORS[10] = new NotEqual();
		OPERATORS[11] = new LessOrEqual();
		OPERATORS[12] = new LessThan();
		OPERATORS[13] = new GreaterEqualOperator();
		OPERATORS[14] = new GreaterThan();
		OPERATORS[15] = new LogicalAndOperator();
		OPERATORS[16] = new LogicalOr();
		OPERATORS[17] = new LogicalNot();
		OPERATORS[18] = new Modulo();
		OPERATORS[19] = new BitwiseAnd();
		OPERATORS[20] = new Xor();
		OPERATORS[21] = new BitwiseOr();
		OPERATORS[22] = new BitwiseNot();
	}

	/**
	 * Each new instance gets its own method and variable tables, preloaded with six built-in
	 * methods whose names pass through validateName.
	 */
	public ExpressionParser() {
		methods = new Hashtable();
		variables = new Hashtable();
		operandStack = new Stack();
		operatorStack = new Stack();

		this.putMethod(new Abs());
		this.putMethod(new Max());
		this.putMethod(new Min());
		this.putMethod(new Random());
		this.putMethod(new Sqrt());
		this.putMethod(new Defined());
	}

	/**
	 * Copy used for evaluating function arguments: it shares the same method and variable tables,
	 * so changes through either are seen by both, but gets empty stacks of its own, because eval
	 * clears its stacks when it finishes and would otherwise wipe the caller's state.
	 */
	private ExpressionParser(ExpressionParser parser) {
		this.methods = parser.methods;
		this.variables = parser.variables;

		this.operandStack = new Stack();
		this.operatorStack = new Stack();
	}

	/**
	 * 执行表达式
	 * 
	 * @param parser
	 *            Expression执行对象
	 * 
	 * @return 计算结果
	 * 
	 * @throws IllegalArgumentException
	 */
	private static final double evaluateStack(ExpressionParser parser,
			boolean boolCheck) {
		double retVal = 0d;

		// Reduce every pending operator so the operand stack collapses into one tree; e.g. for
		// 1>=2&&3, parsing already reduced >= when && arrived, and this loop builds the && node.
		while (parser.operatorStack.size() > 0) {
			reduceTopOperator(parser);
		}

		// Exactly one operand must remain; an empty or all-blank expression leaves none and fails
		// here.
		if (parser.operandStack.size() != 1) {
			throwSyntaxError();
		}

		// The root can be an operator tree, a bare operand or a lone function call; in validation
		// mode (boolCheck) prefix operators and method calls yield 0 instead of running, but
		// operand text is still parsed as a number after its [name] references become 0.
		Object operand = parser.operandStack.pop();
		if (operand instanceof OperatorNode) {
			retVal = ((OperatorNode) operand).evaluate(boolCheck);
		} else if (operand instanceof NamedOperator) {
			NamedOperator named = (NamedOperator) operand;
			double value = Double.parseDouble(substituteVariables(parser, named.name, boolCheck));
			if (named.operator != null) {
				retVal = boolCheck ? 0 : named.operator.apply(value);
			} else
				retVal = value;
		} else if (operand instanceof FunctionCall) {
			FunctionCall call = (FunctionCall) operand;
			// In validation mode call.method is null because parseFunctionCall skips the lookup,
			// so invoke is not reached then.
			double value = boolCheck ? 0
					: call.method.invoke(parser,
							parseArguments(parser, call.arguments));
			if (call.postOperator != null) {
				retVal = boolCheck ? 0 : call.postOperator.apply(value);
			} else
				retVal = value;
		} else
			throwSyntaxError();

		return retVal;
	}

	/**
	 * 推入操作符
	 * 
	 * @param parser
	 *            Expression执行对象
	 * @param position
	 *            操作符位置
	 * @param operator
	 *            操作符
	 * @param prefixOperator
	 *            前缀操作符（单目运算符）
	 * 
	 * @return 下次解析的起始位置
	 */
	private static int pushOperator(ExpressionParser parser, int position, Operator operator,
			Operator prefixOperator) {
		// An opening parenthesis keeps any prefix operator read just before it, to be applied once
		// the matching ')' closes the group.
		if (operator instanceof OpenParen) {
			parser.operatorStack.push(new OperatorEntry(operator, prefixOperator));
		} else if (operator instanceof CloseParen) {
			OperatorEntry operatorEntry;
			int opSize = parser.operatorStack.size();
			if (opSize > 0) {
				operatorEntry = (OperatorEntry) parser.operatorStack.peek();
			} else {
				operatorEntry = null;
			}

			// Reduce every operator inside the group, most recent first, until the matching '(' is
			// on top.
			while (operatorEntry != null && !(operatorEntry.operator instanceof OpenParen)) {
				reduceTopOperator(parser);
				opSize = parser.operatorStack.size();
				operatorEntry = opSize > 0 ? (OperatorEntry) parser.operatorStack.peek() : null;
			}

			// No '(' left means the ')' has no partner, e.g. 1+2).
			if (parser.operatorStack.isEmpty())
				throwSyntaxError();
			operatorEntry = (OperatorEntry) parser.operatorStack.pop();
			if (!(operatorEntry.operator instanceof OpenParen)) {
				throwSyntaxError();
			}

			// Wrap the group's value in a node with no center operator, which OperatorNode
			// evaluates by applying only this prefix to it.
			if (operatorEntry.trailingOperator != null) {
				parser.operandStack.push(new OperatorNode(parser,
						parser.operandStack.pop(), null, null, operatorEntry.trailingOperator));
			}
		} else {
			int opSize = parser.operatorStack.size();
			if (opSize > 0) {
				OperatorEntry operatorEntry = (OperatorEntry) parser.operatorStack.peek();
				// Reduce stacked operators whose precedence number is less than or equal to the
				// new one's; a smaller number binds tighter, e.g. >= (6) is reduced before && (11)
				// is pushed, and equal numbers reduce left to right.
				while (operatorEntry != null && operatorEntry.operator.precedence <= operator.precedence) {
					reduceTopOperator(parser);

					opSize = parser.operatorStack.size();
					operatorEntry = opSize > 0 ? (OperatorEntry) parser.operatorStack.peek() : null;
				}
			}

			parser.operatorStack.push(new OperatorEntry(operator, prefixOperator));
		}

		return position + operator.symbol.length();
	}

	/**
	 * 推入操作数
	 * 
	 * @param expression
	 *            表达式
	 * @param offset
	 *            操作数起始位置
	 * @param length
	 *            操作数终止位置的下一个字符位置
	 * @param operandStack
	 *            操作数堆栈
	 * @param prefixOperator
	 *            前缀操作符（单目运算符）
	 * 
	 * @return 下次解析的起始位置
	 */
	private static int pushOperand(String expression, int offset, int length,
			Stack operandStack, Operator prefixOperator) {
		int newLength;
		String operand;
		// A length of -1 means the operand runs to the end of the expression.
		if (length == -1) {
			operand = expression.substring(offset).trim();
			newLength = expression.length();
		} else {
			operand = expression.substring(offset, length).trim();
			newLength = length;
		}

		// Text is trimmed and must not be blank; it is stored unparsed so [name] references can be
		// substituted and the result converted to a number only at evaluation time.
		if (operand.length() == 0) {
			throwSyntaxError();
		}

		operandStack.push(new NamedOperator(operand, prefixOperator));

		return newLength;
	}

	/**
	 * Stores numbers as their Double.toString text, e.g. 2 becomes 2.0, since variables are kept
	 * as strings and parsed when substituted.
	 */
	public final void putVariable(String name, double d) throws IllegalArgumentException {
		validateName(name);
		variables.put(name, Double.toString(d));
	}

	/**
	 * The value is stored as given; a non-numeric string only fails later, when an expression
	 * referencing it parses the substituted text.
	 */
	public final void putVariable(String name, String value) throws IllegalArgumentException {
		validateName(name);
		variables.put(name, value);
	}

	// openIndex 为函数调用的左括号位置 从其右边开始寻找与之匹配的右括号
	private static Token parseFunctionCall(ExpressionParser parser, String expression,
			int openIndex, boolean boolCheck) {
		// Walk the tokens after the '(' counting nesting until the count drops to zero; e.g.
		// max(1,(2)) rises to 2 at the inner '(' and ends at the last ')'. Running out of tokens
		// first means the call is unclosed.
		int nesting = 1;
		int resultIndex = openIndex;
		Token retVal = null;
		while (nesting > 0) {
			Token token = findNextToken(expression, resultIndex + 1);
			if (token == null) {
				throwSyntaxError();
				break;
			}
			if (token.operator instanceof OpenParen) {
				nesting++;
			} else if (token.operator instanceof CloseParen) {
				nesting--;
			}
			resultIndex = token.position;
			retVal = token;
		}
		// The function name is the operand pushed just before the '('; it is replaced by a
		// FunctionCall that inherits its prefix operator.
		NamedOperator named = (NamedOperator) parser.operandStack.pop();

		validateName(named.name);
		// Validation mode skips the lookup, so an undefined method does not make isValid fail.
		ExpressionMethod method = boolCheck ? null
				: parser.getMethod(named.name);

		// Only the raw text between the parentheses is kept; arguments are split and evaluated
		// each time the call is evaluated.
		parser.operandStack.push(new FunctionCall(method, expression.substring(openIndex + 1, resultIndex)
				.trim(), named.operator));
		return retVal;
	}

	/**
	 * At each position, operators are tried in table order and the first match is returned;
	 * multi-character symbols are compared at that exact index, single ones by character. Returns
	 * null when no operator occurs from index to the end.
	 */
	private static Token findNextToken(String expression, int index) {
		// 此处移动扫描的起始位置
		int len = expression.length();
		for (; index < len; index++) {
			// 顺序查找操作符
			for (int i = 0; i < OPERATORS.length; i++) {
				Operator operator = OPERATORS[i];
				if (operator.symbol.length() > 1) {
					if (expression.indexOf(operator.symbol, index) == index) {
						return new Token(operator, index);
					}
				} else if (expression.charAt(index) == operator.symbol.charAt(0)) {
					return new Token(operator, index);
				}
			}
		}
		return null;
	}

	// Substitute all variables with actual values
	static String substituteVariables(ExpressionParser parser,
			String expression, boolean boolCheck) {
		// Replaces each [name] reference with the variable's stored text, or with 0 in validation
		// mode, e.g. 2*[x] with x stored as 3.0 becomes 2*3.0; text without '[' is returned
		// unchanged.
		int index = expression.indexOf("[");
		if (index == -1) {
			return expression;
		}
		String retValue = expression;
		while (index >= 0) {
			int end = retValue.indexOf("]", index + 1);
			// An unmatched '[' stops the loop and is then reported by the check after it.
			if (end <= index) {
				break;
			}
			String key = retValue.substring(index + "[".length(), end);
			validateName(key);
			// String.replace swaps every copy of the same reference at once, then scanning
			// restarts from the first remaining '['.
			retValue = retValue.replace(retValue.substring(index, end + "]".length()),
					boolCheck ? "0" : parser.getVariableValue(key));
			index = retValue.indexOf("[");
		}
		if (retValue.indexOf("[") != -1) {
			throwSyntaxError();
		}
		return retValue;
	}

	/**
	 * Always throws, so statements placed after calls to it are never reached.
	 */
	static void throwSyntaxError() {
		throw new IllegalArgumentException("表达式错误");
	}

	/**
	 * The right operand is on top, so it is popped first; a missing operand is recorded as null
	 * and only rejected when the node is evaluated.
	 */
	private static void reduceTopOperator(ExpressionParser parser) {
		// Pop the operator and operands off the stack
		Object operandTwo = parser.operandStack.size() > 0 ? parser.operandStack
				.pop() : null;
		Object operandOne = parser.operandStack.size() > 0 ? parser.operandStack
				.pop() : null;
		OperatorEntry operatorEntry = (OperatorEntry) parser.operatorStack.pop();

		// Push the combinator on the operandStack stack
		parser.operandStack.push(new OperatorNode(parser, operandOne, operandTwo,
				operatorEntry.operator, null));
	}

	/**
	 * Counts double quotes not preceded by a backslash; the text is a literal only with exactly
	 * two such quotes as its first and last characters, e.g. "ab" qualifies but "a"+"b", with
	 * four, does not.
	 */
	static boolean isStringLiteral(String expression) {
		int count = 0;
		char p = 0;
		for (int i = 0, len = expression.length(); i < len; i++) {
			char c = expression.charAt(i);
			if (c == '"' && p != '\\') {
				count++;
			}
			p = c;
		}
		return count == 2 && expression.charAt(0) == '"'
				&& expression.charAt(expression.length() - 1) == '"';
	}

	/**
	 * Splits the text with ArgumentTokenizer; literal arguments are built from their text, and
	 * every other argument is evaluated by a fresh copy of this parser and built from its
	 * Double.toString text. Empty text yields the shared empty array.
	 */
	static Argument[] parseArguments(ExpressionParser parser, String expression) {
		Argument[] arguments;
		if (expression.length() > 0) {
			ArgumentTokenizer tokenizer = new ArgumentTokenizer(expression);
			ArrayList argList = new ArrayList();
			while (tokenizer.hasMore()) {
				String nextArgument = tokenizer.nextArgument().trim();
				if (isStringLiteral(nextArgument)) {
					argList.add(new Argument(nextArgument));
				} else {
					argList.add(new Argument(Double.toString(new ExpressionParser(
							parser).eval(nextArgument))));
				}
			}
			arguments = new Argument[argList.size()];
			for (int i = 0; i < arguments.length; i++) {
				arguments[i] = (Argument) argList.get(i);
			}
		} else {
			arguments = EMPTY_ARGUMENTS;
		}
		return arguments;
	}

	/**
	 * 解析表达式
	 * 
	 * @param parser
	 *            Expression执行对象
	 * @param expression
	 *            表达式
	 * @param boolCheck
	 *            是否为检测专用
	 */
	private static void parseExpression(ExpressionParser parser, String expression,
			boolean boolCheck) {
		// 保存表达式字符串的长度
		int expressionLen = expression.length();
		int lastPosition = 0;
		// This flag decides whether a unary operator is a prefix and whether '(' starts a
		// function call.
		boolean lastWasOperand = false;
		Token token = null;
		Operator prefixOperator = null;

		// 以字符为单位进行循环
		for (int position = 0; position < expressionLen;) {
			// 取出当前指向位置的字符
			char c = expression.charAt(position);
			// 判断当前字符是否为空格
			if (c <= ' ') {
				// Characters at or below space, control characters included, are skipped between
				// tokens.
				position++;
				continue;
			}

			// Look for next token
			token = findNextToken(expression, position);
			// Is there an operand between this token and the last?
			if (token == null) {
				// No operator remains, so everything from here to the end is the final operand.
				lastPosition = pushOperand(expression, position, -1,
						parser.operandStack, prefixOperator);
				break;
			}

			// Text before the next operator is an operand; scanning resumes at that operator.
			if (token.position > position) {
				lastPosition = pushOperand(expression, position, token.position,
						parser.operandStack, prefixOperator);
				lastWasOperand = true;
				prefixOperator = null;
				position = lastPosition;
				continue;
			} else if (token.operator.unary && !lastWasOperand) {
				// An operator flagged unary with no operand just before it becomes a prefix for
				// the next operand or '(' group; two prefixes in a row are a syntax error.
				position = token.position + token.operator.symbol.length();
				if (prefixOperator != null) {
					throwSyntaxError();
				} else {
					prefixOperator = token.operator;
				}
			} else {
				// Normal parsing
				lastPosition = token.position;
				// Is this a function call?
				if (lastWasOperand && token.operator instanceof OpenParen) {
					// Function call
					token = parseFunctionCall(parser, expression, token.position,
							boolCheck);
					// A '(' counts as a call only right after an operand; parsing then continues
					// past its matching ')' and looks for the operator that follows.
					lastPosition = token.position + token.operator.symbol.length();
					token = findNextToken(expression, lastPosition);
				}
				// Are we at the end of the expression?
				if (token == null) {
					// Does it have trailing spaces?
					while (lastPosition < expressionLen) {
						// After the last call only whitespace may remain; any other character is a
						// syntax error.
						char p = expression.charAt(lastPosition);
						if (p > ' ') {
							throwSyntaxError();
						} else {
							lastPosition++;
							continue;
						}
					}
					break;
				}

				// Push the operator onto the stack
				lastPosition = pushOperator(parser, token.position, token.operator,
						prefixOperator);
				prefixOperator = null;
				position = lastPosition;
			}
			// Remember whether this token was an operator or not.
			if (!(token.operator instanceof CloseParen)) {
				// A ')' leaves the flag as the preceding operand set it, so an operator after
				// ')' is read as binary.
				lastWasOperand = false;
			}
		}
	}

	/**
	 * Rejects names the scanner could not read back as one unit: empty names, the listed keywords,
	 * whitespace, the listed separator characters, a leading digit or '#', or any symbol from the
	 * operator table.
	 */
	static void validateName(String methodName) {
		if (methodName.length() == 0)
			throw new IllegalArgumentException("变量名与方法名不能为空");
		if (methodName.equals("if") || methodName.equals("else") || methodName.equals("while")
				|| methodName.equals("continue") || methodName.equals("break") || methodName.equals("return"))
			throw new IllegalArgumentException("不能使用 if else while continue break return 作为变量名或方法名");
		for (int i = 0, len = methodName.length(); i < len; i++) {
			if (methodName.charAt(i) <= ' ')
				throw new IllegalArgumentException("变量名与方法名不能包含空白符");
		}
		if (methodName.indexOf(",") != -1 || methodName.indexOf(";") != -1 || methodName.indexOf("'") != -1
				|| methodName.indexOf("\"") != -1 || methodName.indexOf("{") != -1 || methodName.indexOf("}") != -1
				|| methodName.indexOf("[") != -1 || methodName.indexOf("]") != -1) {
			throw new IllegalArgumentException("变量名与方法名不能包含 , ; ' \" { } [ ]");
		}
		char firstChar = methodName.charAt(0);
		if ((firstChar >= '0' && firstChar <= '9') || firstChar == '#')
			throw new IllegalArgumentException("变量名与方法名不能以数字开头与 # 开头");
		for (int i = 0, len = OPERATORS.length; i < len; i++) {
			if (methodName.indexOf(OPERATORS[i].symbol) != -1)
				throw new IllegalArgumentException("变量名与方法名不能包含已定义的操作符");
		}
	}

	/**
	 * 清除所有变量
	 */
	public final void clearVariables() {
		variables.clear();
	}

	/**
	 * 方法是否被定义了
	 * 
	 * @param methodName
	 *            方法名称
	 * 
	 * @return 是否存在方法
	 */
	public final boolean definedMethod(final String methodName) {
		return methods.containsKey(methodName);
	}

	/**
	 * 变量是否被定义了
	 * 
	 * @param variableName
	 *            变量名称
	 * 
	 * @return 是否存在变量
	 */
	public final boolean definedVariable(final String variableName) {
		return variables.containsKey(variableName);
	}

	/**
	 * 计算表达式
	 * 
	 * @param expression
	 *            表达式
	 * 
	 * @return 计算结果
	 * 
	 * @throws IllegalArgumentException
	 */
	public final synchronized double eval(final String expression) throws IllegalArgumentException {
		// Non-numeric operand text surfaces as NumberFormatException and becomes a syntax error;
		// IllegalArgumentException and ArithmeticException pass through unchanged; any other
		// runtime exception is printed and also turned into a syntax error.
		try {
			parseExpression(this, expression, false);
			return evaluateStack(this, false);
		} catch (NumberFormatException e) {
			throwSyntaxError();
			return 0d;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (ArithmeticException e) {
			throw e;
		} catch (RuntimeException e) {
			e.printStackTrace();
			throwSyntaxError();
			return 0d;
		} finally {
			// Both stacks are emptied whether evaluation succeeds or throws, so the next call
			// starts clean.
			operandStack.removeAllElements();
			operatorStack.removeAllElements();
		}
	}

	/**
	 * 获取用户指定的方法
	 * 
	 * @param methodName
	 *            方法名称
	 * 
	 * @return 方法
	 * 
	 * @throws IllegalArgumentException
	 */
	public final ExpressionMethod getMethod(final String methodName) throws IllegalArgumentException {
		// Unknown names throw instead of returning null.
		ExpressionMethod method = (ExpressionMethod) methods.get(methodName);
		if (method == null) {
			throw new IllegalArgumentException(methodName + "方法未定义");
		}
		return method;
	}

	/**
	 * 已定义方法个数
	 * 
	 * @return 方法个数
	 */
	public final int getMethodCount() {
		return methods.size();
	}

	/**
	 * 取得所有已定义方法的方法名
	 */
	public final String[] getMethodNames() {
		// Names come in the table's enumeration order, which is not sorted.
		Enumeration e = methods.keys();
		String[] names = new String[methods.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) e.nextElement();
		}
		return names;
	}

	/**
	 * 有效变量个数
	 * 
	 * @return 变量个数
	 */
	public final int getVariableCount() {
		return variables.size();
	}

	/**
	 * Throws NumberFormatException when the stored text is not a number, e.g. a value set through
	 * the String overload.
	 */
	public final double getVariableDoubleValue(final String variable) throws IllegalArgumentException {
		return Double.parseDouble(getVariableValue(variable));
	}

	public final String[] getVariableNames() {
		Enumeration e = variables.keys();
		String[] names = new String[variables.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) e.nextElement();
		}
		return names;
	}

	/**
	 * 取得参数的字符串值
	 * 
	 * @param variableName
	 *            变量名
	 * 
	 * @return 变量的字符串值
	 * 
	 * @throws IllegalArgumentException
	 */
	public final String getVariableValue(final String variableName) throws IllegalArgumentException {
		String result = (String) variables.get(variableName);
		if (result == null) {
			throw new IllegalArgumentException("变量" + variableName + "未定义");
		}
		return result;
	}

	/**
	 * 检查表达式是否正确可用
	 * 
	 * @param expression
	 *            表达式
	 * 
	 * @return 是否可用
	 */
	public final synchronized boolean isValid(final String expression) {
		// Runs the same parse and evaluation in validation mode, where variables read as 0 and
		// method calls and prefix operators give 0 without running, so undefined variables or
		// methods go unnoticed; any exception means invalid.
		try {
			parseExpression(this, expression, true);
			evaluateStack(this, true);
		} catch (Exception e) {
			return false;
		} finally {
			operandStack.removeAllElements();
			operatorStack.removeAllElements();
		}
		return true;
	}

	/**
	 * 添加用户表达式方法
	 * 
	 * @param func
	 *            自定义方法
	 * 
	 * @throws IllegalArgumentException
	 */
	public final void putMethod(final ExpressionMethod func) throws IllegalArgumentException {
		// A method with the same name replaces the earlier one.
		validateName(func.getName());
		methods.put(func.getName(), func);
	}

	/**
	 * 移除方法
	 * 
	 * @param methodName
	 *            方法名称
	 */
	public final void removeMethod(final String methodName) {
		methods.remove(methodName);
	}

	/**
	 * 移除变量
	 * 
	 * @param variable
	 *            变量名称
	 */
	public final void removeVaraible(final String variable) {
		variables.remove(variable);
	}
}
