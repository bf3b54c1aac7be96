/*
 * Unlike Arc's Table, nothing is laid out or drawn; cells are only recorded and printed as text.
 */
package arc.scene.ui.layout;

import java.util.ArrayList;
import java.util.List;

/** 替身：代替 Arc 的 Table。不做渲染，只记下加入的文字、按钮与子表，按行打印成文本。 */
public class Table{
    private final List<Cell> cells = new ArrayList<>();

    public Cell add(String text){ return add(new Cell(this, text, null, null)); }
    public Cell add(Table table){ return add(new Cell(this, null, null, table)); }
    public Cell button(String text, Runnable listener){ return add(new Cell(this, text, listener, null)); }

    public void row(){
        if(!cells.isEmpty()) cells.get(cells.size() - 1).rowEnd = true;
    }

    private Cell add(Cell cell){
        cells.add(cell);
        return cell;
    }

    /** 把内容写成文本；按钮依次编号，其动作按同一顺序放进 buttons。 */
    protected void print(StringBuilder out, List<Runnable> buttons){
        for(Cell cell : cells){
            if(cell.table != null){
                cell.table.print(out, buttons);
            }else if(cell.action != null){
                buttons.add(cell.action);
                out.append("[").append(buttons.size()).append("] ").append(cell.text);
            }else{
                out.append(cell.text);
            }
            out.append(cell.rowEnd ? "\n" : "  ");
        }
    }
}
