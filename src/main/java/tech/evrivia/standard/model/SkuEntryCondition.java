/*
 * JPA entity for sku_entry_condition_t, in which each row relates a field name to a srcValue and a
 * desValue.
 */
package tech.evrivia.standard.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.GenericGenerator;

@Data
@EqualsAndHashCode(of = "id", callSuper = false)
@Entity
@Table(name = "sku_entry_condition_t")
public class SkuEntryCondition extends AuditFieldSet {
    /**
     * Hibernate's uuid strategy fills this on insert, and equality and hashCode use it alone.
     */
    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    @Column(length = 40)
    private String id;

    private String field;

    private String srcValue;

    private String desValue;
}
