package mindustry.core;

/** 替身：代替 Mindustry 的 UI（不做渲染），提示打印到控制台。 */
public class UI{
    public void showInfo(String text){ System.out.println("[提示] " + text); }
}
