/*
 * left, growX and grow do nothing here, unlike Arc.
 */
package arc.scene.ui.layout;

/** 替身：代替 Arc 的 Cell。排版（left/grow）不渲染，row 换行。 */
public class Cell{
    final Table owner;
    final String text;
    final Runnable action;
    final Table table;
    boolean rowEnd;

    Cell(Table owner, String text, Runnable action, Table table){
        this.owner = owner; this.text = text; this.action = action; this.table = table;
    }

    public Cell left(){ return this; }
    public Cell growX(){ return this; }
    public Cell grow(){ return this; }

    public void row(){ owner.row(); }
}
