/*
 * Gives JPA access to crawled product rows, with lookups by mpn, brand and source.
 */
package tech.evrivia.standard.dao;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.crawl.CrawlProduct;

@Repository
public interface CrawlProductRepo extends JpaRepository<CrawlProduct, String> {

    /**
     * Without source this can return several rows, for example one for each source that crawled
     * the same product.
     */
    public List<CrawlProduct> findByMpnAndBrandName(String mpn, String brandName);

    /**
     * Adding source narrows the lookup to a single optional row.
     */
    public Optional<CrawlProduct> findByMpnAndBrandNameAndSource(String mpn, String brandName, String source);

    public List<CrawlProduct> findBySource(String source);

}
