/*
 * Records the state of one SPU item on one sales platform: whether it exists there, its sale
 * status, the platform's product id, and the status and time of the last SPU and SKU updates. The
 * unique index allows one row per item and platform. No database foreign key is created for the
 * item link. The constructors build that link from a bare item id without loading the item.
 */
package tech.evrivia.standard.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;

@Data
@Entity
@Table(name = "spu_platform_rel_t",
        indexes = {
                @Index(name = "spr_1_uidx", columnList = "spu_id, platform", unique = true),
                @Index(name = "spr_platform_idx", columnList = "platform", unique = false)
        })
public class SpuPlatformRelation extends AuditFieldSet {

    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    @Column(length = 40)
    private String id;

    // Batch size 20 lets Hibernate initialize up to 20 lazy item proxies in one query.
    @ManyToOne(cascade = CascadeType.DETACH, fetch = FetchType.LAZY)
    @JoinColumn(name = "spu_id", foreignKey = @ForeignKey(name = "none",value = ConstraintMode.NO_CONSTRAINT)
            , columnDefinition = "varchar(40)")
    @BatchSize(size = 20)
    private SpuItem spu;

    @Column(nullable = false, length = 40)
    private String platform;

    // The constructors set this to false for SaleStatus.none and true for every other status; the
    // no-argument constructor leaves it null.
    private Boolean existFlag;

    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private SaleStatus saleStatus;

    @Column(length = 40)
    private String platformProductId;

    private Boolean spuUpdateStatus;

    // Jackson writes and reads these timestamps with this pattern in GMT+8, whatever the server's
    // time zone.
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", locale = "zh", timezone = "GMT+8")
    private Date spuUpdateDate;

    private Boolean skuUpdateStatus;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", locale = "zh", timezone = "GMT+8")
    private Date skuUpdateDate;


    public SpuPlatformRelation() {
    }

    public SpuPlatformRelation(String spuId, String platform, SaleStatus saleStatus) {
        this(spuId, platform, saleStatus,null);
    }

    // Wraps the id in a new SpuItem that holds only the id, for use as the join reference. spuId
    // must not be null, since its length is read. An id longer than the 32-character sample
    // literal is cut to its first 32 characters; a 40-character id keeps its leading 32.
    public SpuPlatformRelation(String spuId, String platform, SaleStatus saleStatus,String platformProductId) {
        SpuItem spu = new SpuItem();
        int spuLength = "2c9fbd59743fe2df01744347b1845b95".length();
        if (spuId.length() > spuLength){
            spuId = spuId.substring(0, spuLength);
        }
        spu.setId(spuId);
        this.spu = spu;

        this.platform = platform;
        this.saleStatus = saleStatus;
        if (saleStatus == SaleStatus.none){
            this.existFlag = false;
        }else {
            this.existFlag = true;
        }

        this.platformProductId = platformProductId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SpuPlatformRelation)) return false;
        final SpuPlatformRelation other = (SpuPlatformRelation) o;
        // Only the platform is compared, so relations for different items on the same platform are
        // equal and share a hash code.
        if (!other.canEqual(this)) return false;
        final Object this$platform = this.getPlatform();
        final Object other$platform = other.getPlatform();
        if (this$platform == null ? other$platform != null : !this$platform.equals(other$platform)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof SpuPlatformRelation;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $platform = this.getPlatform();
        result = result * PRIME + ($platform == null ? 43 : $platform.hashCode());
        return result;
    }

    // Stored by name in a 16-character column, so renaming a constant stops existing rows from
    // mapping; reordering the constants does not.
    public enum SaleStatus {
        none,
        inStock,
        reject,
        onSale,
        partSale,
        offSale
    }
}
