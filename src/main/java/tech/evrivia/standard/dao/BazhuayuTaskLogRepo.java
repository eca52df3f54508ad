/*
 * Queries crawl task log rows by task id, status code and source, with Spring Data deriving each
 * query from its method name.
 */
package tech.evrivia.standard.dao;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

import tech.evrivia.standard.model.BazhuayuTaskLog;

@Repository
public interface BazhuayuTaskLogRepo extends JpaRepository<BazhuayuTaskLog, String> {
    List<BazhuayuTaskLog> findByTaskId(String taskId, Pageable pageable);

    /**
     * Returns the newest log for the task by createdDate, or empty when the task has no logs.
     */
    Optional<BazhuayuTaskLog> findFirstByTaskIdOrderByCreatedDateDesc(String taskId);

    /**
     * Status is compared as a plain integer, so "less than" depends on the numeric order of the
     * status codes.
     */
    List<BazhuayuTaskLog> findByTaskIdAndStatusLessThan(String taskId, int statusCode);

    List<BazhuayuTaskLog> findByStatus(int statusCode);

    List<BazhuayuTaskLog> findByStatusNot(int statusCode);

    List<BazhuayuTaskLog> findByStatusIn(List<Integer> statusCodes);

    List<BazhuayuTaskLog> findBySourceAndStatusIn(String source, List<Integer> statusCodes);

    /**
     * Takes the same kind of list as the In variant, so one set of codes can select either the
     * matching logs or the remaining logs of a source.
     */
    List<BazhuayuTaskLog> findBySourceAndStatusNotIn(String source, List<Integer> statusCodes);
}
