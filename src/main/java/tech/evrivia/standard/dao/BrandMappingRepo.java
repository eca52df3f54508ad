/*
 * Provides the standard JPA operations for brand mapping rows, which are keyed by string id.
 */
package tech.evrivia.standard.dao;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.BrandMapping;

@Repository
public interface BrandMappingRepo extends JpaRepository<BrandMapping, String> {

}
