package tech.evrivia.exception;

/**
 * Unchecked; getMessage() always starts with a fixed missing-product prefix, then s ("null" if s
 * is null).
 */
public class SpuNotExistException extends IllegalArgumentException {
    private static final long serialVersionUID = 2487352544183455581L;

    /**
     * Constructs an <code>IllegalArgumentException</code> with the
     * specified detail message.
     *
     * @param s the detail message.
     */
    public SpuNotExistException(String s) {
        super("目标电商平台不存在对应商品，同步商品失败，错误信息是："+s);
    }
}
