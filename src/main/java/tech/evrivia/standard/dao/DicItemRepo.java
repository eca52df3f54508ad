/*
 * Finds a dictionary item by platform and key, returning empty when none matches.
 */
package tech.evrivia.standard.dao;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.DicItem;

@Repository
public interface DicItemRepo extends JpaRepository<DicItem, String> {

    Optional<DicItem> findByPlatformAndKey(String platform, String key);
}
