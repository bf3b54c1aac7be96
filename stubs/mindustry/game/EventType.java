package mindustry.game;

/** 替身：代替 Mindustry 的 EventType，仅含本项目监听的事件。 */
public class EventType{
    /** 一局游戏开始。 */
    public static class PlayEvent{}
}
