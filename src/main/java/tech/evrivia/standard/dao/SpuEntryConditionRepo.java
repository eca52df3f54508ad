/*
 * Finds a spu entry condition by field and source value, returning empty when none matches.
 */
package tech.evrivia.standard.dao;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.SpuEntryCondition;

@Repository
public interface SpuEntryConditionRepo extends JpaRepository<SpuEntryCondition, String> {

    Optional<SpuEntryCondition> findByFieldAndSrcValue(String field, String value);
}
