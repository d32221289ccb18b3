/*
 * resolve returns its argument itself, and a null argument comes back as null.
 */
package cn.jiguang.util;

public class Strings {
    /**
     * The code keeps its strings hidden; they are handed back as given.
     */
    public static String resolve(String s) {
        return s;
    }
}
