/*
 * Provides the standard JPA operations for SKU spec rows.
 */
package tech.evrivia.standard.dao;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.SkuSpec;

@Repository
public interface SkuSpecRepo extends JpaRepository<SkuSpec, String> {
}
