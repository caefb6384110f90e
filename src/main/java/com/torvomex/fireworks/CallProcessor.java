/*
 * Static fields shared by the purchase code. They are set before a purchase, and Startup uses
 * call_tag as the item id.
 */
package com.torvomex.fireworks;

/**
 * What the game's native code sets when it asks for a purchase, read back when the carrier answers.
 */
public class CallProcessor {
    public static int m_id;
    public static int provider;
    public static int call_id;
    public static int call_tag;
    public static String call_msg;
}
