/*
 * Spring Data JPA repository for UnCateMappingSpuItem keyed by Long id, with a bulk purge of rows
 * older than a cutoff.
 */
package tech.evrivia.standard.dao;

import java.util.Date;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.UnCateMappingSpuItem;

@Repository
public interface UnCateMappingSpuItemRepo extends JpaRepository<UnCateMappingSpuItem, Long> {
    @Modifying
    @Transactional
    @Query(value = "delete UnCateMappingSpuItem s where  s.createdDate < ?1")
    void clearBeforeDate(Date date);
}
