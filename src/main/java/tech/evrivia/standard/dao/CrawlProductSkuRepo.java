/*
 * Reads crawled SKU rows and bulk-resets their stock for one source through JPQL updates, each of
 * which returns the number of rows changed.
 */
package tech.evrivia.standard.dao;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.crawl.CrawlProductSku;

@Repository
public interface CrawlProductSkuRepo extends JpaRepository<CrawlProductSku, String> {

    public List<CrawlProductSku> findByMpnAndBrandName(String mpn, String brandName);

    public List<CrawlProductSku> findByMpnAndBrandNameAndSource(String mpn, String brandName, String source);

    /**
     * Returns the rows newest first, ordered by lastUpdatedDate.
     */
    public List<CrawlProductSku> findBySourceOrderByLastUpdatedDateDesc(String source);

    @Modifying
    @Query("update CrawlProductSku s set s.saleStatus = '已售罄', stock =0, stock2 = 0, remark = '' where source = ?1")
    public int clearStockAll(String source);

    /**
     * Zeroes only stock; sale status, stock2 and remark keep their values.
     */
    @Modifying
    @Query("update CrawlProductSku s set stock =0 where source = ?1")
    public int clearStock1(String source);

    /**
     * Zeroes stock2 and blanks the remark, but leaves stock and sale status untouched.
     */
    @Modifying
    @Query("update CrawlProductSku s set stock2 = 0, remark = '' where source = ?1")
    public int clearStock2(String source);
}
