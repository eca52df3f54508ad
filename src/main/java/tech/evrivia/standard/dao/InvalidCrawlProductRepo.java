/*
 * Reads invalid crawled product rows by mpn, brand and source, and can wipe the whole table.
 */
package tech.evrivia.standard.dao;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.crawl.InvalidCrawlProduct;

@Repository
public interface InvalidCrawlProductRepo extends JpaRepository<InvalidCrawlProduct, String> {

    public List<InvalidCrawlProduct> findByMpnAndBrandName(String mpn, String brandName);

    public Optional<InvalidCrawlProduct> findByMpnAndBrandNameAndSource(String mpn, String brandName, String source);

    public List<InvalidCrawlProduct> findBySource(String source);

    /**
     * This native delete has no where clause, so it removes every row regardless of source.
     * Because it is a modifying query, it needs the caller's transaction.
     */
    @Modifying
    @Query(value = "delete from invalid_crawl_product_t", nativeQuery = true)
    public void clear();

}
