/*
 * JPA entity for purchase_discount_t, pairing a platform with a Type value stored as text.
 */
package tech.evrivia.standard.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.GenericGenerator;

@Data
@EqualsAndHashCode(of = "id", callSuper = false)
@Entity
@Table(name = "purchase_discount_t")
public class PurchaseDiscount extends AuditFieldSet {
    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    @Column(length = 40)
    private String id;

    private String platform;

    /**
     * The constant's name is stored, not its ordinal, so reordering constants keeps stored rows
     * valid but renaming one does not. Each name must fit the 16-character column.
     */
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private Type type;

    public enum Type {
    }
}
