/*
 * Checks that the started service's schema holds the expected tables and dic_t columns, read
 * through information_schema.
 */
package tech.evrivia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import tech.evrivia.support.WebServiceTestBase;

class ImageServiceApplicationTest extends WebServiceTestBase {

    @Autowired
    JdbcTemplate jdbc;

    @Test
    void startsAgainstMariaDbAndMakesItsSchema() {
        // DATABASE() limits the lookup to the connection's current schema. containsAll lets other
        // tables exist as well, and the list is printed on failure.
        List<String> tables = jdbc.queryForList("SELECT table_name FROM information_schema.tables WHERE table_schema = DATABASE()", String.class);
        assertTrue(tables.containsAll(List.of("spu_t", "dic_t", "spu_image_status_rel_t", "image_download_job_t")), tables.toString());
        List<String> dicColumns = jdbc.queryForList("SELECT column_name FROM information_schema.columns WHERE table_schema = DATABASE() AND table_name = 'dic_t'", String.class);
        // key is DicItem's quoted column, and created_date is AuditFieldSet's createdDate in snake
        // case.
        assertTrue(dicColumns.containsAll(List.of("key", "platform", "value", "created_date")), dicColumns.toString());
    }
}
