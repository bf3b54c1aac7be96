package arc;

import arc.func.Cons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 替身：代替 Arc 的 Events：按事件类登记监听器，fire 时依次调用。 */
public class Events{
    private static final Map<Class<?>, List<Cons<Object>>> listeners = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> void on(Class<T> type, Cons<T> listener){
        listeners.computeIfAbsent(type, t -> new ArrayList<>()).add((Cons<Object>)listener);
    }

    public static void fire(Object event){
        for(Cons<Object> listener : listeners.getOrDefault(event.getClass(), new ArrayList<>())) listener.get(event);
    }
}
