/*
 * Maps a category id to its delivery weight record.
 */
package tech.evrivia.standard.dao;

import java.util.Optional;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.DeliveryWeightMapping;

@Repository
public interface DeliveryWeightMappingRepo extends JpaRepository<DeliveryWeightMapping, String> {

    /**
     * Results go into the "cates" cache keyed by cateId, so a repeated lookup for the same
     * category may skip the database.
     */
    @Cacheable(cacheNames = "cates")
    Optional<DeliveryWeightMapping> findByCateId(String cateId);

}
