package arc.util.io;

import java.io.DataOutput;
import java.io.IOException;
import java.io.UncheckedIOException;

/** 替身：代替 Arc 的 Writes，写入 DataOutput。 */
public class Writes{
    private final DataOutput output;

    public Writes(DataOutput output){ this.output = output; }

    public void i(int value){
        try{ output.writeInt(value); }catch(IOException e){ throw new UncheckedIOException(e); }
    }

    public void str(String value){
        try{ output.writeUTF(value); }catch(IOException e){ throw new UncheckedIOException(e); }
    }
}
