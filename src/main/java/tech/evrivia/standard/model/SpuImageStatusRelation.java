/*
 * Holds image-related flags for one SPU item, keyed by a generated uuid string. The flag columns
 * are nullable and carry database-side defaults. Those defaults apply only when an insert leaves
 * the column out, so an explicit null is stored as null.
 */
package tech.evrivia.standard.model;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Data;
import org.hibernate.annotations.GenericGenerator;

@Entity
@Data
@Table(name = "spu_image_status_rel_t")
public class SpuImageStatusRelation extends AuditFieldSet {

    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    @Column(length = 40)
    private String id;

    /**
     * Joins through a 40-character varchar column and loads the item lazily; detach is the only
     * operation cascaded to it.
     */
    @OneToOne(cascade = CascadeType.DETACH, fetch = FetchType.LAZY)
    @JoinColumn(name = "spu_id", columnDefinition = "varchar(40)")
    private SpuItem spu;

    @Column(nullable = true, columnDefinition = "bit default b'0'")
    private Boolean hasPngImage;

    /**
     * Unlike the boolean flags, this is a one-character string whose database default is '0'.
     */
    @Column(nullable = true, columnDefinition = "varchar(1) default '0'")
    private String cleanModelImage;

    @Column(nullable = true, columnDefinition = "bit default b'0'")
    private Boolean hasOrgFirstImage;

    @Column(nullable = true, columnDefinition = "bit default b'0'")
    private Boolean hasOrgServerImage;

    @Column(nullable = true, columnDefinition = "bit default b'0'")
    private Boolean hasRealImage;


}
