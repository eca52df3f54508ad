/*
 * Finds the image status relation for one spu id, returning empty when none exists.
 */
package tech.evrivia.standard.dao;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.SpuImageStatusRelation;

@Repository
public interface SpuImageStatusRelationRepo extends JpaRepository<SpuImageStatusRelation, String> {

    Optional<SpuImageStatusRelation> findBySpuId(String spuId);
}
