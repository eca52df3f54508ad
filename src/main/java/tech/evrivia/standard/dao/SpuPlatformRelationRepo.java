/*
 * Spring Data JPA repository for SpuPlatformRelation keyed by String id, with both queries derived
 * from their method names.
 */
package tech.evrivia.standard.dao;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.SpuPlatformRelation;

@Repository
public interface SpuPlatformRelationRepo extends JpaRepository<SpuPlatformRelation, String> {
    /**
     * Returns an empty Optional when no row matches both spuId and platform.
     */
    Optional<SpuPlatformRelation> findBySpuIdAndPlatform(String spuId, String platform);

    List<SpuPlatformRelation> findBySpuIdIn(Collection<String> spuIds);
}
