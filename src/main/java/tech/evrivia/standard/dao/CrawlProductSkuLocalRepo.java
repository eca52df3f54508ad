/*
 * Provides the standard JPA operations for localized crawl SKU rows.
 */
package tech.evrivia.standard.dao;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.crawl.CrawlProductSkuLocal;

@Repository
public interface CrawlProductSkuLocalRepo extends JpaRepository<CrawlProductSkuLocal, String> {
}
