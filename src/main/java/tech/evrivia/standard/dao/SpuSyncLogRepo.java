/*
 * Spring Data JPA repository for SpuSyncLog that supports Specification-based queries and a bulk
 * purge of old entries.
 */
package tech.evrivia.standard.dao;

import java.util.Date;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.SpuSyncLog;

@Repository
public interface SpuSyncLogRepo extends JpaRepository<SpuSyncLog, String>, JpaSpecificationExecutor<SpuSyncLog> {
    /**
     * Runs a bulk JPQL delete of every row with createdDate strictly before date without loading
     * entities, so SpuSyncLog objects already in the persistence context are not updated.
     */
    @Modifying
    @Transactional
    @Query(value = "delete SpuSyncLog s where  s.createdDate < ?1")
    void clearBeforeDate(Date date);
}
