package arc.util.io;

import java.io.DataInput;
import java.io.IOException;
import java.io.UncheckedIOException;

/** 替身：代替 Arc 的 Reads，从 DataInput 读取。 */
public class Reads{
    private final DataInput input;

    public Reads(DataInput input){ this.input = input; }

    public int i(){
        try{ return input.readInt(); }catch(IOException e){ throw new UncheckedIOException(e); }
    }

    public String str(){
        try{ return input.readUTF(); }catch(IOException e){ throw new UncheckedIOException(e); }
    }
}
