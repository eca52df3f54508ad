/*
 * Reads SKU entry condition rows, either one at a time by field and source value or all at once.
 */
package tech.evrivia.standard.dao;

import java.util.List;
import java.util.Optional;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.SkuEntryCondition;

@Repository
public interface SkuEntryConditionRepo extends JpaRepository<SkuEntryCondition, String> {

    /**
     * The value parameter binds to srcValue by its position in the method name.
     */
    Optional<SkuEntryCondition> findByFieldAndSrcValue(String field, String value);

    /**
     * The full list is kept in the "global" cache.
     */
    @Cacheable(cacheNames = "global")
    @Override
    List<SkuEntryCondition> findAll();
}
