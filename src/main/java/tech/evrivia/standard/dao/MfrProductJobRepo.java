/*
 * Gives JPA access to manufacturer product job rows.
 */
package tech.evrivia.standard.dao;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.MfrProductJob;

@Repository
public interface MfrProductJobRepo extends JpaRepository<MfrProductJob, String> {

    /**
     * Returns the entity itself, or null when no job has that platform.
     */
    MfrProductJob findByPlatform(String platform);

}
