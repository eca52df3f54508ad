/*
 * JPA entity for crawl_product_local_t, holding mpn, brandName, source, language and name values
 * under a generated string id.
 */
package tech.evrivia.standard.model.crawl;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.GenericGenerator;

import tech.evrivia.standard.model.AuditFieldSet;

@Data
@EqualsAndHashCode(of = "id", callSuper = false)
@Entity
@Table(name = "crawl_product_local_t")
public class CrawlProductLocal extends AuditFieldSet {
    /**
     * Generated on insert, so it stays null until then, and unsaved instances compare equal
     * because equality uses only this field.
     */
    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    @Column(length = 40)
    private String id;

    private String mpn;

    private String brandName;

    private String source;

    private String language;

    private String name;
}
