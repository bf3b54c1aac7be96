package arc.util;

/** 替身：代替 Arc 的 Time，时钟取系统时间。 */
public class Time{
    public static long millis(){ return System.currentTimeMillis(); }
}
