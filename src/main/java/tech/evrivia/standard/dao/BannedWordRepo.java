/*
 * Gives JPA access to banned-word records, which are keyed by string id.
 */
package tech.evrivia.standard.dao;

import java.util.List;

import org.springframework.cache.annotation.Cacheable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.BannedWord;

@Repository
public interface BannedWordRepo extends JpaRepository<BannedWord, String> {

    /**
     * The result is stored in the "global" cache, so repeated calls may get the cached list back
     * instead of a new query.
     */
    @Cacheable(cacheNames = "global")
    @Override
    List<BannedWord> findAll();
}
