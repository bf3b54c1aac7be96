package arc.func;

/** 替身：代替 Arc 的同名接口，仅含本项目调用的成员。 */
public interface Boolf<T>{
    boolean get(T t);
}
