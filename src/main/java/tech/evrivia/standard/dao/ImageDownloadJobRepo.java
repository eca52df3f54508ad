/*
 * Provides the standard JPA operations for image download job rows.
 */
package tech.evrivia.standard.dao;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.ImageDownloadJob;

@Repository
public interface ImageDownloadJobRepo extends JpaRepository<ImageDownloadJob, String> {
}
