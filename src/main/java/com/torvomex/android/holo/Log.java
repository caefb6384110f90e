/*
 * Script method that writes its single argument to the Android log under tag Holo, string
 * arguments as they are and others after evaluation by getExpressionParser's parser; other
 * argument counts throw.
 */
package com.torvomex.android.holo;

public final class Log implements ScriptMethod {

	@Override
	public final String getName() {
		return "log";
	}

	@Override
	public final void invoke(Processor processor, Argument[] arguments, Object page)
			throws IllegalArgumentException {
		if (arguments.length == 1) {
			if (arguments[0].isString) {
				android.util.Log.i("Holo", arguments[0].value);
			} else {
				android.util.Log.i("Holo",
						Double.toString(processor.getExpressionParser().eval(arguments[0].value)));
			}
		} else {
			throw new IllegalArgumentException("log(String str)方法参数数量不正确");
		}
	}
}
