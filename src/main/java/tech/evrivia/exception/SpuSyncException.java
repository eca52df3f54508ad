package tech.evrivia.exception;

/**
 * Unchecked; getMessage() always starts with a fixed sync-failure prefix, then s.
 */
public class SpuSyncException extends IllegalArgumentException {
    private static final long serialVersionUID = -567668346568626822L;

    /**
     * Constructs an <code>IllegalArgumentException</code> with the
     * specified detail message.
     *
     * @param s the detail message.
     */
    public SpuSyncException(String s) {
        super("同步商品失败，错误信息是："+s);
    }
}
