/*
 * Reads localized spu records, as one row per language or as all languages for an mpn, brand and
 * source.
 */
package tech.evrivia.standard.dao;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.SpuLocalModel;

@Repository
public interface SpuLocalModelRepo extends JpaRepository<SpuLocalModel, String>, JpaSpecificationExecutor<SpuLocalModel> {

    /**
     * Returns empty when no row matches all four fields.
     */
    public Optional<SpuLocalModel> findByMpnAndBrandNameAndSourceAndLanguage(String mpn, String brandName, String source, String language);

    /**
     * Without language, this returns every localized row of the product for that source.
     */
    public List<SpuLocalModel> findByMpnAndBrandNameAndSource(String mpn, String brandName, String source);
}
