package mindustry.mod;

/** 替身：代替 Mindustry 的 Plugin；宿主创建插件后调用 init()。 */
public abstract class Plugin{
    public void init(){}
}
