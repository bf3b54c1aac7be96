package arc.struct;

import arc.func.Boolf;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 替身：代替 Arc 的 Seq，交给 java.util.ArrayList 存放。 */
public class Seq<T> implements Iterable<T>{
    private final List<T> items = new ArrayList<>();

    /**
     * This returns void, where Arc's Seq returns itself for chaining.
     */
    public void add(T value){ items.add(value); }
    public void clear(){ items.clear(); }
    public boolean isEmpty(){ return items.isEmpty(); }
    @Override public Iterator<T> iterator(){ return items.iterator(); }

    @SuppressWarnings("unchecked")
    public <V> V[] toArray(Class<V> type){
        return items.toArray((V[])Array.newInstance(type, items.size()));
    }

    /** 返回第一个满足条件的元素，没有则 null。 */
    public T find(Boolf<T> predicate){
        for(T item : items) if(predicate.get(item)) return item;
        return null;
    }
}
