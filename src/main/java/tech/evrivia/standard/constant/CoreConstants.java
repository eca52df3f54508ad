/*
 * Holds shared string constants: Chinese source labels, plus the three stock selectors stock1,
 * stock2 and stockAll.
 */
package tech.evrivia.standard.constant;

public class CoreConstants {
    /**
     * VP仓库代发
     */
    public static final String VP_WAREHOSE_AGENCY = "VP仓库代发";
    /**
     * 所有
     */
    public static final String ALL_SOURCE = "所有";

    /**
     * 代购
     */
    public static final String DAIGOU = "代购";

    public static final String STOCK2 = "stock2";

    public static final String STOCK1 = "stock1";

    public static final String STOCK_ALL = "stockAll";
}
