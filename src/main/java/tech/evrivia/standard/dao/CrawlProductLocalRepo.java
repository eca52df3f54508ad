/*
 * Gives JPA access to the localized crawl product records.
 */
package tech.evrivia.standard.dao;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.crawl.CrawlProductLocal;

@Repository
public interface CrawlProductLocalRepo extends JpaRepository<CrawlProductLocal, String> {

    /**
     * Finds one record by mpn, brand, source and language together, or returns empty when no row
     * matches all four fields.
     */
    public Optional<CrawlProductLocal> findByMpnAndBrandNameAndSourceAndLanguage(String mpn, String brandName, String source, String language);
}
