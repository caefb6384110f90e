/*
 * Runs a compiled script with a callback object and throws IllegalArgumentException on failure.
 */
package com.torvomex.android.game;

/**
 * Runs a script that a ScriptCompiler compiled.
 */
public interface ScriptParser {
	void parse(Object script, Object callback) throws IllegalArgumentException;
}
