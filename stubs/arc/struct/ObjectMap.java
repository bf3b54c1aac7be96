/*
 * Backed by HashMap, so a null key is accepted where Arc's ObjectMap throws.
 */
package arc.struct;

import arc.func.Prov;

import java.util.HashMap;
import java.util.Map;

/** 替身：代替 Arc 的 ObjectMap，交给 java.util.HashMap 存放。 */
public class ObjectMap<K, V>{
    private final Map<K, V> map = new HashMap<>();

    public V get(K key){ return map.get(key); }

    /** 取值；没有时用 supplier 新建、存入并返回。 */
    public V get(K key, Prov<V> supplier){ return map.computeIfAbsent(key, k -> supplier.get()); }

    public void put(K key, V value){ map.put(key, value); }
    public void clear(){ map.clear(); }
    public Keys<K> keys(){ return new Keys<>(map.keySet()); }

    public static class Keys<K>{
        private final Iterable<K> keys;
        Keys(Iterable<K> keys){ this.keys = keys; }

        public Seq<K> toSeq(){
            Seq<K> seq = new Seq<>();
            for(K key : keys) seq.add(key);
            return seq;
        }
    }
}
