/*
 * Provides the standard JPA operations for category mapping rows, which are keyed by string id.
 */
package tech.evrivia.standard.dao;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.CateMapping;

@Repository
public interface CateMappingRepo extends JpaRepository<CateMapping, String> {

}
