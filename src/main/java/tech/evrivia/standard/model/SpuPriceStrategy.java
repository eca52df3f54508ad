/*
 * JPA entity for spu_price_strategy_t. Its one mapped association is a lazy one-to-one to SpuItem,
 * and this side owns the foreign-key column.
 */
package tech.evrivia.standard.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.hibernate.annotations.GenericGenerator;

/**
 * Price strategy of one SpuItem, joined on spu_id.
 */
@Data
@EqualsAndHashCode(of = "id", callSuper = false)
@ToString(exclude = "spu")
@Entity
@Table(name = "spu_price_strategy_t")
public class SpuPriceStrategy extends AuditFieldSet {
    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    @Column(length = 40)
    private String id;

    /**
     * Left out of toString and out of Jackson output, so neither forces the lazy SpuItem to load.
     * columnDefinition fixes the spu_id column's DDL type as varchar(40).
     */
    @OneToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "spu_id", columnDefinition = "varchar(40)")
    @JsonIgnore
    private SpuItem spu;
}
