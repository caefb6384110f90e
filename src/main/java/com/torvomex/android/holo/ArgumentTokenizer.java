/*
 * Splits argument text at commas that sit outside parentheses and double quotes, returning one
 * piece per nextArgument call while hasMore reports whether any remain; position and text hold the
 * scan state between calls.
 */
package com.torvomex.android.holo;

/**
 * 按顶层逗号分隔参数的分词器
 */
final class ArgumentTokenizer {
    /**
     * 解析下一个参数的起始指针位置
     */
    private int position;

    /**
     * 待分隔的参数文本,取完最后一个参数后为null
     */
    private String text;

    /**
     * 构造一个对指定参数文本起作用的分词器
     * 
     * @param text 参数文本
     */
    ArgumentTokenizer(String text) {
        this.text = text;
    }

    /**
     * 判断是否仍为拥有更多的参数
     */
    final boolean hasMore() {
        // A trailing comma, as in "a,", leaves position equal to the length, so no empty last
        // piece follows.
        return text != null && position < text.length();
    }

    // 获取下一个参数,括号内的逗号不作为分隔符
    final String nextArgument() {
        // Call only while hasMore is true. Example: "f(a,b),c" yields "f(a,b)", then "c".
        int current = position;        
        int groupDepth = 0;
        String result = null;
        int length = text.length();
        boolean quoted = false;

        while (current < length) {
            char ch = text.charAt(current);

            // Text inside "..." is never a separator or a bracket.
            if (quoted) {
                if (ch == '\\') {
                    // Skips the character after a backslash, so an escaped quote stays inside the
                    // quoted run.
                    current++;
                } else if (ch == '"') {
                    quoted = false;
                }
            } else if (ch == '"') {
                quoted = true;
            } else if (ch == '(') {
                groupDepth++;
            } else if (ch == ')') {
                groupDepth--;
            } else if (ch == ',' && groupDepth == 0) {
                result = text.substring(position, current);
                position = current + 1;
                break;
            }

            current++;
        }

        if (result == null) { // 如果未找到下一个","及表示不能再找到更多的参数
            result = text.substring(position);
            text = null;
        }

        return result;
    }
}
