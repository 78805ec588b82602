package reader;

/**
 * 阅读控制器：阅读页、菜单、广告与朗读面向的引擎接口，内部委托给 {@link ReadEngine2}。
 */
public class ReadEngine {

    /** 底层排版与翻页引擎。 */
    public final ReadEngine2 engine;

    public ReadEngine(ReadEngine2 engine) {
        this.engine = engine;
    }
}
