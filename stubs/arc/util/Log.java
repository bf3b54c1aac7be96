/*
 * Takes no format arguments, unlike Arc's Log.
 */
package arc.util;

/** 替身：代替 Arc 的 Log，打印到控制台。 */
public class Log{
    public static void info(String text){ System.out.println("[I] " + text); }
    public static void warn(String text){ System.out.println("[W] " + text); }
}
