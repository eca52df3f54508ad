/*
 * Reads invalid crawled SKU rows by mpn, brand and source, and can wipe the whole table.
 */
package tech.evrivia.standard.dao;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.crawl.InvalidCrawlProductSku;

@Repository
public interface InvalidCrawlProductSkuRepo extends JpaRepository<InvalidCrawlProductSku, String> {

    public List<InvalidCrawlProductSku> findByMpnAndBrandName(String mpn, String brandName);

    public List<InvalidCrawlProductSku> findByMpnAndBrandNameAndSource(String mpn, String brandName, String source);

    public List<InvalidCrawlProductSku> findBySource(String source);

    /**
     * This native delete removes all rows of invalid_crawl_product_sku_t whatever their source,
     * and it needs the caller's transaction.
     */
    @Modifying
    @Query(value = "delete from invalid_crawl_product_sku_t", nativeQuery = true)
    public void clear();
}
