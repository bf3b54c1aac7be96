/*
 * show prints the content instead of drawing it; the static shown field exists only in this stub.
 */
package mindustry.ui.dialogs;

import arc.scene.ui.layout.Table;

import java.util.ArrayList;
import java.util.List;

/** 替身：代替 Mindustry 的 BaseDialog。显示时把内容打印成文本，按钮带编号，可按编号点击。 */
public class BaseDialog extends Table{
    /** 屏幕上当前的弹窗，没有则为 null。 */
    public static BaseDialog shown;
    private final String title;
    private final List<Runnable> buttons = new ArrayList<>();

    public BaseDialog(String title){ this.title = title; }

    public void show(){
        shown = this;
        buttons.clear();
        StringBuilder out = new StringBuilder();
        print(out, buttons);
        System.out.println("==== " + title + " ====\n" + out.toString().trim());
    }

    public void hide(){
        if(shown == this) shown = null;
        System.out.println("（" + title + " 已关闭）");
    }

    public boolean isShown(){ return shown == this; }

    /** 点击第 number 个按钮（从 1 起），编号不存在时不做事。 */
    public void click(int number){
        if(number >= 1 && number <= buttons.size()) buttons.get(number - 1).run();
    }
}
