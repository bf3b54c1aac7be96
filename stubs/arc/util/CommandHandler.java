/*
 * Unlike Arc, params are ignored, argument counts go unchecked, and handleMessage returns a
 * boolean.
 */
package arc.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** 替身：代替 Arc 的 CommandHandler：登记聊天命令，并按名字执行。 */
public class CommandHandler{
    private final Map<String, CommandRunner<Object>> commands = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> void register(String text, String params, String description, CommandRunner<T> runner){
        commands.put(text, (CommandRunner<Object>)runner);
    }

    /** 执行一条不带前缀的命令，空格后为参数；命令不存在时返回 false。 */
    public boolean handleMessage(String message, Object params){
        String[] words = message.trim().split("\\s+");
        CommandRunner<Object> runner = commands.get(words[0]);
        if(runner == null) return false;
        runner.accept(Arrays.copyOfRange(words, 1, words.length), params);
        return true;
    }

    public interface CommandRunner<T>{
        void accept(String[] args, T parameter);
    }
}
