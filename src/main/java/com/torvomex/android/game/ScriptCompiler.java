/*
 * Implementations throw IllegalArgumentException when the text cannot be compiled.
 */
package com.torvomex.android.game;

/**
 * Turns the script text of an animation into the form that a ScriptParser runs.
 */
public interface ScriptCompiler {
	Object compile(String script) throws IllegalArgumentException;
}
