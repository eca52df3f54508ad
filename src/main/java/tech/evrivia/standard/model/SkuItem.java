/*
 * Models one color and size variant of a SpuItem as a JPA entity in sku_t, linked lazily to that
 * SpuItem. Several setters clean input as it arrives: they drop Unicode control and format
 * characters, trim, and ignore empty values, and setSaleStatus also derives stock. Inventory is
 * read from c1Stock and c2Stock. The pre-check status is kept per warehouse, changed through
 * changePreCheckStatus or setPreCheckStatus, and read back as one merged value.
 */
package tech.evrivia.standard.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.GenericGenerator;

import tech.evrivia.standard.util.SkuUtils;

/**
 * Equality uses spu, color and size, so equals and hashCode touch the lazy spu reference; toString
 * leaves spu out, and the JSON ignore list drops the extra properties a Hibernate proxy carries.
 */
@Entity
@Table(name = "sku_t", indexes = {
        @Index(name = "sku_lastUpdatedDate_idx", columnList = "lastUpdatedDate", unique = false)})
@NoArgsConstructor
@Data
@EqualsAndHashCode(of = {"spu", "color", "size"})
@ToString(exclude = "spu")
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class SkuItem extends AuditFieldSet implements Serializable, Cloneable {
    private static final long serialVersionUID = 594247247931583350L;

    // One shared instance built by the no-arg constructor, so every field starts as null.
    public static final SkuItem EMPTY_ITEM = new SkuItem();

    // Only REFRESH cascades to the SPU; with BatchSize 20, Hibernate can initialize up to 20
    // pending SPU proxies in one query.
    @ManyToOne(cascade = {CascadeType.REFRESH}, fetch = FetchType.LAZY)
    @JoinColumn(name = "spu_id")
    @BatchSize(size = 20)
    private SpuItem spu;

    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    @Column(name = "PRODUCT_CODE", length = 40)
    private String code; // 货号

    @Column(nullable = false, length = 60)
    private String color;

    @Column(nullable = false, length = 60)
    private String translatedColor;

    @Column(nullable = false, length = 60)
    private String size;

    @Column(nullable = false, length = 60, columnDefinition = "varchar(60) default ''")
    private String translatedSize;

    @Column(nullable = false)
    private Integer stock;

    @Column(name = "STOCK2")
    private Integer stock2;

    @Column(name = "C1_STOCK", nullable = false, columnDefinition = "int default 0")
    private Integer c1Stock; // 港仓库存

    @Column(name = "C2_STOCK", nullable = false, columnDefinition = "int default 0")
    private Integer c2Stock;// 场地库存

    @Column(nullable = false)
    private Float resalePrice;

    private String saleStatus;

    private String saleLimit;

    @Column(precision = 17, scale = 2)
    private Float newOrigPrice;

    @Column(nullable = true, columnDefinition = "bit default b'0'")
    private Boolean monitoringFlag;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", locale = "zh", timezone = "GMT+8")
    private Date monitoringDate;

    // Stored by constant name, with the DDL default unchecked; renaming a CheckStatus constant
    // changes what is written and no longer matches existing rows.
    @Enumerated(EnumType.STRING)
    @Column(length = 16, columnDefinition = "varchar(16) default 'unchecked'")
    private CheckStatus checkStatus;

    @Column(length = 10000) // 主仓和场地都能使用的店
    private String shopNames;

    @Column(length = 10000, columnDefinition = "text")
    private String shopNamesFilter;

    /**
     * 商品预备补充/下场地
     */
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private CheckStatus preCheckStatus;

    /**
     * 主仓预备补充
     */
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private CheckStatus officePreCheckStatus;

    /**
     * 场地预备补充
     */
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private CheckStatus storePreCheckStatus;

    // Empty input keeps the old status, but stock is still recomputed from whatever status is
    // held: a status containing 加入购物袋 gives 3, anything else, including null, gives 0. For
    // example, 加入购物袋 with a leading space and a trailing zero-width space is cleaned to 加入购物袋 and
    // sets stock to 3.
    public void setSaleStatus(String saleStatus) {
        if (org.apache.commons.lang.StringUtils.isNotEmpty(saleStatus)) {
            this.saleStatus = StringUtils.trim(saleStatus.replaceAll("\\p{C}", ""));
        }
        //保证变为 “加入购物袋” 能先判断库存为3
        if (org.apache.commons.lang.StringUtils.contains(this.saleStatus, "加入购物袋")) {
            setStock(3);
        } else {
            setStock(0);
        }
    }

    // Null or empty input leaves the current size unchanged; otherwise control and format
    // characters are removed before trimming, which matters because size is part of equality.
    public void setSize(String size) {
        if (org.apache.commons.lang.StringUtils.isNotEmpty(size)) {
            this.size = StringUtils.trim(size.replaceAll("\\p{C}", ""));
        }
    }

    public void setColor(String color) {
        if (org.apache.commons.lang.StringUtils.isNotEmpty(color)) {
            this.color = StringUtils.trim(color.replaceAll("\\p{C}", ""));
        }
    }

    public void setTranslatedColor(String translatedColor) {
        if (org.apache.commons.lang.StringUtils.isNotEmpty(translatedColor)) {
            this.translatedColor = StringUtils.trim(translatedColor.replaceAll("\\p{C}", ""));
        }
    }

    // Produces a shallow copy that shares the same spu and gets a fresh id: a random UUID with its
    // hyphens removed, 32 hex characters. Since the class implements Cloneable, the catch is not
    // expected to run; if it did, null would be returned.
    @Override
    public SkuItem clone() {
        SkuItem o = null;
        try {
            o = (SkuItem) super.clone();
            o.setId(StringUtils.remove(UUID.randomUUID().toString(), '-'));
        } catch (CloneNotSupportedException e) {
            // ignore
        }
        return o;
    }

    // Only c1Stock and c2Stock count here; stock and stock2 are ignored, and a null column counts
    // as no stock.
    public boolean hasAnyInventory() {
        return (getC1Stock() != null && getC1Stock() > 0) || (getC2Stock() != null && getC2Stock() > 0);
    }

    // Null columns add 0, and negative values are summed as they are: c1Stock -2 with c2Stock 1
    // gives -1, while hasAnyInventory returns true.
    public int getInventory() {
        int c1Stock = 0;
        if (getC1Stock() != null) {
            c1Stock = getC1Stock();
        }
        int c2Stock = 0;
        if (getC2Stock() != null) {
            c2Stock = getC2Stock();
        }

        return c1Stock + c2Stock;
    }

    public enum CheckStatus {
        unchecked, checked, invalid, rejected, garbage
    }

    public String formatSize() {
        return SkuUtils.formatSize(size);
    }

    // Reading normalizes the field in place by removing line breaks and the literal text _x000d_
    // in either case, then stripping outer whitespace. For example, A店, CR LF, _x000D_, B店 with
    // surrounding spaces becomes A店B店. Blank values are returned untouched.
    public String getShopNames() {
        if (StringUtils.isNotBlank(shopNames)) {
            shopNames = shopNames.replace("\n", "");
            shopNames = shopNames.replace("\r", "");
            shopNames = StringUtils.replace(shopNames, "_x000d_", "");
            shopNames = StringUtils.replace(shopNames, "_x000D_", "");
            shopNames = StringUtils.strip(shopNames);
        }
        return shopNames;
    }

    public void setShopNames(String shopNames) {
        if (StringUtils.isNotBlank(shopNames)) {
            shopNames = shopNames.replace("\n", "");
            shopNames = shopNames.replace("\r", "");
            shopNames = StringUtils.replace(shopNames, "_x000d_", "");
            shopNames = StringUtils.replace(shopNames, "_x000D_", "");
            shopNames = StringUtils.strip(shopNames);
        }
        this.shopNames = shopNames;
    }

    /**
     * 修改主仓/场地的预备补充
     */
    public void changePreCheckStatus(CheckStatus status, String stockType) {
        // stock1 targets the main warehouse status, stock2 the site one, and stockAll both. A side
        // that is already rejected is never overwritten, any other stockType changes nothing, and
        // a null stockType throws NullPointerException from the string switch.
        switch (stockType) {
            case "stock1":
                if (officePreCheckStatus != CheckStatus.rejected) {
                    officePreCheckStatus = status;
                }
                break;
            case "stock2":
                if (storePreCheckStatus != CheckStatus.rejected) {
                    storePreCheckStatus = status;
                }
                break;
            case "stockAll":
                if (officePreCheckStatus != CheckStatus.rejected) {
                    officePreCheckStatus = status;
                }
                if (storePreCheckStatus != CheckStatus.rejected) {
                    storePreCheckStatus = status;
                }
                break;
        }
    }

    /**
     * 查询总的筛选商品状态
     */
    public CheckStatus getPreCheckStatus() {
        // Merges the two warehouse statuses and ignores the preCheckStatus field, which the column
        // is still written from because the entity uses field access. Priority is checked, then
        // unchecked, then invalid; anything else, including both null or garbage, yields rejected.
        // Office rejected with store unchecked gives unchecked.
        if (officePreCheckStatus == CheckStatus.checked || storePreCheckStatus == CheckStatus.checked) {
            return CheckStatus.checked;
        } else if (officePreCheckStatus == CheckStatus.unchecked || storePreCheckStatus == CheckStatus.unchecked) {
            return CheckStatus.unchecked;
        } else if (officePreCheckStatus == CheckStatus.invalid || storePreCheckStatus == CheckStatus.invalid) {
            return CheckStatus.invalid;
        } else {
            return CheckStatus.rejected;
        }
    }

    /**
     * 修改筛选商品状态
     */
    public void setPreCheckStatus(CheckStatus status) {
        // Unlike changePreCheckStatus, this overwrites all three fields, including any rejected
        // warehouse status.
        preCheckStatus = status;
        officePreCheckStatus = status;
        storePreCheckStatus = status;
    }

}
