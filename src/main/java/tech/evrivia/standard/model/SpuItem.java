/*
 * Defines the persisted SPU record that groups SKU variants, with the cleanup, validation and
 * price rules applied to it. The setters for brand, mpn and name strip control characters and
 * trim, and getBrandName uppercases, so validate and equality see those cleaned values. The price
 * methods read the lazily loaded skus set and copy a chosen SKU price onto the SPU or onto other
 * SKUs, so the set has to be loaded while a session is open. Pre-check status is stored as
 * separate office and store values that getPreCheckStatus combines on read.
 */
package tech.evrivia.standard.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.GenericGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tech.evrivia.standard.util.SkuUtils;

/**
 * Equality and hash code use only brandName and mpn, the same pair as the unique index, so two
 * instances with the same brand and mpn are equal whatever their id.
 */
@Getter
@Setter
@Entity
@EqualsAndHashCode(callSuper = false, onlyExplicitlyIncluded = true)
@ToString(onlyExplicitlyIncluded = true)
@Table(name = "spu_t", indexes = {
        @Index(name = "spu_mpn_brandName_uidx", columnList = "mpn,brandName", unique = true),
        @Index(name = "spu_brandName_idx", columnList = "brandName", unique = false),
        @Index(name = "spu_source_idx", columnList = "source", unique = false),
        @Index(name = "spu_priorFlag_idx", columnList = "priorFlag", unique = false),
        @Index(name = "spu_lastUpdatedDate_idx", columnList = "lastUpdatedDate", unique = false),
        @Index(name = "spu_createdDate_idx", columnList = "createdDate", unique = false)})
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class SpuItem extends AuditFieldSet implements Serializable {
    private static final long serialVersionUID = 6849266443797092015L;

    private static final Logger log =LoggerFactory.getLogger(SpuItem.class);

    // Optional leading spaces, one word character, then one or more word characters, spaces or the
    // listed punctuation; matches() needs the whole string, so "A" fails and "D456904-| J8400 &
    // 0701" passes.
    public static final String MPN_REGEX=" *\\w(\\w| |-|'|/|\\(|\\)|\\.|\\||#|\\*|\\&)+$";
    // Compiles the same expression as MPN_REGEX, once, for reuse in validate.
    public static final Pattern MPN_PATTERN = Pattern.compile(" *\\w(\\w| |-|'|/|\\(|\\)|\\.|\\||#|\\*|\\&)+$");

    // Only merge and refresh cascade to SKUs, so persisting or deleting the SPU does not persist
    // or delete them; lazy loading is batched 20 collections at a time.
    @OneToMany(mappedBy = "spu", cascade= {CascadeType.MERGE, CascadeType.REFRESH}, fetch = FetchType.LAZY)
    @BatchSize(size = 20)
    @JsonIgnore
    private Set<SkuItem> skus;

    // Only detach cascades, and the collection is left out of JSON.
    @OneToMany(mappedBy = "spu", cascade= CascadeType.DETACH, fetch = FetchType.LAZY)
    @BatchSize(size = 20)
	@JsonIgnore
    @ForeignKey(name = "none")
    private Set<SpuPlatformRelation> spuPlatformRelations;

    // Filled by Hibernate's uuid generator on insert, so it is null on a new, unsaved instance.
    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    @ToString.Include
    private String id;

    @ToString.Include
    private Gender gender;
    private String cateLv1Name;
    private String cateLv2Name;
    private String cateLv3Name;
    private String cateLv4Name;
    @Column(nullable = false)
    @EqualsAndHashCode.Include
    @ToString.Include
    private String brandName;

    @ToString.Include
    @Column(nullable = false)
    private String name;

    private String currency;

    @ToString.Include
    @Column(precision=17, scale = 2)
    private Float origPrice;

    @ToString.Include
    @Column(precision=17, scale = 2)
    private Float resalePrice;

    @ToString.Include
    @Column(nullable = false, length = 40)
    @EqualsAndHashCode.Include
    private String mpn;

    // Not nullable, so every insert must set it even though no method here does.
    @Column(nullable = false, length = 40)
    private String mpnParent;
    
    @Column(nullable = true, columnDefinition="bit default b'0'")
    private Boolean parentFlg;

    @Column(precision=10, scale = 2)
    private Float weight;
    @Column(precision=10, scale = 2)
    private Float deliveryWeight;

    // Not persisted; it lives only on the loaded object.
    @Transient
    private Float stdDelivertyWeight;
    
    private String origin;

    @Column(length = 2500)
    private String spuImageArr;
    @ToString.Include
    @Column(length = 500)
    private String spuDetailUrl;
    @Column(length = 500)
    private String spuDetailUrlZh;

    @Column(length = 1000)
    private String material;
    // The column name is quoted because desc is an SQL keyword.
    @Column(name = "\"desc\"", length = 1000)
    private String desc;

    private String season;

    @Column(length = 1000)
    private String field1;
    @Column(length = 1000)
    private String field2;

    @ToString.Include
    @Column(length = 40)
    private String source;
    // New instances start as init. With no Enumerated annotation JPA stores the ordinal, so
    // reordering TranslateStatus constants changes what stored rows mean.
    private TranslateStatus translateStatus = TranslateStatus.init;
    // The database default applies only when an insert leaves this column out; a new object in
    // Java still holds null.
    @Enumerated(EnumType.STRING)
    @Column(length = 16, columnDefinition = "varchar(16) default 'unchecked'")
    private CheckStatus checkStatus;

    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private CheckStatus preCheckStatus;
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private CheckStatus officePreCheckStatus;
    @Enumerated(EnumType.STRING)
    @Column(length = 16)
    private CheckStatus storePreCheckStatus;

    // JSON shows this date in GMT+8 with the given pattern.
    @JsonFormat(pattern ="yyyy-MM-dd HH:mm:ss", locale = "zh", timezone="GMT+8")
    private Date invalidDate;
    @Enumerated(EnumType.STRING)
    @Column(length = 16, columnDefinition = "varchar(16) default 'on'")
    private Status status;

    // Declared not nullable, so classicFlag and priorFlag must be set before saving.
    @Column(nullable = false, columnDefinition = "bit not null default b'0'")
    private Boolean classicFlag;
    @Column(nullable = false, columnDefinition = "bit not null default b'0'")
    private Boolean priorFlag;
    
    @Column(name = "first_image", length = 1000)
    private String firstImage;

    @Column(nullable = true, columnDefinition = "bit not null default b'0'")
    private Boolean pngImage;
    
    @Column(name = "orgFirst_image", length = 1000)
    private String orgFirstImage;

    @Column(nullable = true, columnDefinition = "bit not null default b'0'")
    private Boolean orgFirstImageDownload;
    
    @Column(nullable = true, columnDefinition = "varchar(1) default '0'")
    private String faceImage;
    
    @Column(precision=17, scale = 2)
    private Float newOrigPrice;
    
    @Column(nullable = true, columnDefinition="bit default b'0'")
	private Boolean monitoringFlag;
    @JsonFormat(pattern ="yyyy-MM-dd HH:mm:ss", locale = "zh", timezone="GMT+8")
    private Date monitoringDate; //加入监控时间
    
    private String saleLimit;
    
    // Transient fields here are never written to the table; skuStock below is persisted.
    @Transient
    private transient String searchSkuId;

    @Transient
    private transient boolean stockUpdateCompleteFlag;


    @Transient
    private Integer searchPriceFrom;
    @Transient
    private Integer searchPriceTo;
    
    private Integer skuStock;
    
    @Transient
    private Integer searchSkuStockFrom;
    @Transient
    private Integer searchSkuStockTo;
    
    @OneToOne(mappedBy = "spu", cascade= CascadeType.DETACH, fetch = FetchType.LAZY)
	@JsonIgnore
    @ForeignKey(name = "none")
    private SpuImageStatusRelation spuImageStatusRelation;

    // Unlike the image status relation, this one is not excluded from JSON, so serializing the SPU
    // can load it.
    @OneToOne(mappedBy = "spu", cascade= CascadeType.DETACH, fetch = FetchType.LAZY)
    @ForeignKey(name = "none")
    private SpuPriceStrategy spuPriceStrategy;

    // Uppercases on every read, and null stays null, so validate, toString and equality all see
    // the uppercase brand.
    public String getBrandName() {
        return StringUtils.upperCase(brandName);
    }

    public void setMpn(String mpn) {
        if (StringUtils.isNotEmpty(mpn)) {
            this.mpn = StringUtils.trim(mpn.replaceAll("\\p{C}", ""));
        }
    }

    public void setBrandName(String brandName) {
        if (StringUtils.isNotEmpty(brandName)) {
            this.brandName = StringUtils.trim(brandName.replaceAll("\\p{C}", ""));
        }
    }

    public void setName(String name) {
        if (StringUtils.isNotEmpty(name)) {
            this.name = StringUtils.trim(name.replaceAll("\\p{C}", ""));
        }
    }

    /**
     * 做基本验证（品牌、货号、名称、价格、品类），全部通过返回true
     */
    public boolean validate() {
        // Checks run in order and stop at the first failure: brand, mpn, name, original price,
        // categories, then format.
        if (StringUtils.isBlank(getBrandName())) {
            return false;
        }
        if (StringUtils.isBlank(getMpn())) {
            return false;
        }
        if (StringUtils.isBlank(getName())) {
            return false;
        }
        if (getOrigPrice() == null) {
            return false;
        }
        //全空
        if (StringUtils.isBlank(getCateLv1Name())
                && StringUtils.isBlank(getCateLv2Name())
                && StringUtils.isBlank(getCateLv3Name())
                && StringUtils.isBlank(getCateLv4Name())) {
            return false;
        }
        //品牌和货号格式校验
        if (MPN_PATTERN.matcher(this.getBrandName()).matches()
                && MPN_PATTERN.matcher(this.getMpn()).matches()) {
            return true;
        }
        return false;
    }

    /**
     * 基于已知的性别属性，生成对应的中文名称：女士/男士/儿童，其他为空串
     */
    public String genGenderText() {
        String gender = "";
        // A null gender makes this switch throw NullPointerException; unknown falls to default and
        // yields an empty string.
        switch (this.getGender()) {

            case women:
                gender = "女士";
                break;
            case men:
                gender = "男士";
                break;
            case kids:
                gender = "儿童";
                break;
            default:
                break;
        }
        return gender;
    }

    public void addDefaultSku() {
        SkuItem item;
        // The copied SKU is whichever the set yields first, which in a HashSet follows hash order,
        // not insertion order.
        if (CollectionUtils.isNotEmpty(getSkus())) {
            SkuItem s = skus.stream().findFirst().get();
            item = s.clone();
            // Appends "O" to the source code, so code "A1" becomes "A1O"; a null code gives just
            // "O".
            item.setCode(StringUtils.trimToEmpty(s.getCode()) + "O");
            item.setStock(0);
            item.setStock2(0);
            item.setC1Stock(0);
            item.setC2Stock(0);
            item.setSize("其他颜色和码数请咨询客服后下单");
        }
        else {
            item = new SkuItem();
            item.setColor("颜色如图");
            item.setTranslatedColor("颜色如图");
            item.setSize("其他颜色和码数请咨询客服后下单");
            item.setStock(0);
            item.setStock2(0);
            item.setStock2(0);
            item.setC1Stock(0);
            item.setC2Stock(0);
            // The new placeholder takes the SPU original price and is linked back to this SPU.
            item.setResalePrice(getOrigPrice());
            item.setSpu(this);
            if (getSkus() == null) {
                setSkus(new HashSet<>());
            }
        }
        // Both branches give the default SKU the SPU id plus "D", so SPU id "abc" gives "abcD"; an
        // unsaved SPU with a null id gives "nullD".
        item.setId(this.getId() + "D");
        getSkus().add(item);
    }

    /**
     * 对已预审通过且有更新时间的SKU，统一为其中的最高现价（儿童商品除外）
     */
    public void unifySkusPrice() {
        // Kids products keep their individual SKU prices.
        if(CollectionUtils.isNotEmpty(getSkus()) && getGender() != Gender.kids) {
            // The maximum is taken only over SKUs that are pre-checked, have an update date and
            // have a price; if none qualify nothing changes.
            SkuItem maxPriceSku = getSkus().stream().filter(s -> s.getPreCheckStatus() == SkuItem.CheckStatus.checked && s.getLastUpdatedDate() != null && s.getResalePrice() != null ).max(Comparator.comparingDouble(SkuItem::getResalePrice)).orElse(null);
            if (maxPriceSku == null) {
                return;
            }
            final float maxPrice = maxPriceSku.getResalePrice();

            // This second filter does not require a price, so a qualifying SKU with a null price
            // also receives the maximum; prices 10 and 12.5 both become 12.5.
            getSkus().stream().filter(s -> s.getPreCheckStatus() == SkuItem.CheckStatus.checked && s.getLastUpdatedDate() != null )
                    .forEach(s -> s.setResalePrice(maxPrice));
        }
    }


    public boolean hasAnyInventory() {
        if (CollectionUtils.isEmpty(getSkus())) {
            return false;
        }

        // True as soon as any SKU reports inventory by its own rule; an empty or null set gives
        // false.
        return getSkus().stream().anyMatch(s -> s.hasAnyInventory());
    }

    // Prints whether the sample string matches MPN_PATTERN.
    public static void main(String[] args) {
        String str = "D456904-| J8400 & 0701";
        System.out.println(MPN_PATTERN.matcher(str).matches());
    }

    public void setDesc(String desc) {
        // Cuts the text to at most 1000 characters to fit the column; null stays null.
        this.desc = StringUtils.substring(desc, 0, 1000);
    }
    public Boolean getPngImageNotNull() {
        // Treats a missing flag as false so callers need no null check.
        return pngImage == null ? false : pngImage;
    }
    public Boolean getOrgFirstImageDownloadNotNull() {
        return orgFirstImageDownload == null ? false : orgFirstImageDownload;
    }

    /**
     * 按SKU价格调整SPU上的各种价格：
     * 取所有已预审通过的SKU的现价的最大值，作为SPU的原价、现价、新原价。
     */
    public void changePriceBySku() {
        if(CollectionUtils.isNotEmpty(getSkus())) {
            try {
                // Sorting by descending resale price and taking the first picks the highest; a
                // qualifying SKU with a null price throws during the sort, which is caught below
                // and leaves the SPU prices unchanged.
                this.getSkus().stream()
                        .filter(s -> s.getPreCheckStatus() == SkuItem.CheckStatus.checked && s.getLastUpdatedDate() != null)
                        .sorted((a, b) -> b.getResalePrice().compareTo(a.getResalePrice()))
                        .findFirst().ifPresent(s -> {
                    // The same SKU price becomes the original, resale and new original price, so a
                    // top price of 99.0 sets all three to 99.0.
                    this.setOrigPrice(s.getResalePrice());
                    this.setResalePrice(s.getResalePrice());
                    this.setNewOrigPrice(s.getResalePrice());
                });
            } catch (Exception e) {
                // Errors are logged with brand and mpn and not rethrown, so callers cannot tell a
                // failed update from a skipped one.
                log.error("商品[brand={}, mpn={}]通过SKU更新SPU原价发生异常", this.getBrandName(), this.getMpn(), e);
            }
        }
    }

    public void updateDaigouSkuPrice() {
        if(CollectionUtils.isNotEmpty(getSkus())) {
            try {
                //如果只有一个规格
                if (this.getSkus().size() == 1) {
                    // A single SKU simply takes the SPU original price, whatever its kind or
                    // status.
                    this.getSkus().stream().findFirst().get().setResalePrice(getOrigPrice());
                }
                //如果有多个规格
                else {
                    // Only the first SKU that SkuUtils treats as a daigou SKU, in set order, is
                    // updated; other daigou SKUs keep their prices.
                    Optional<SkuItem> diaGouSku = this.getSkus().stream().filter(item -> SkuUtils.isDaiGouSku(item)).findFirst();
                    if (diaGouSku.isPresent()) {
                        // The source price comes from the first non-daigou SKU that is pre-checked
                        // and has an update date; with none, the SPU original price is used.
                        Optional<SkuItem> otherSku = getSkus().stream().filter(item -> !SkuUtils.isDaiGouSku(item)
                                && item.getPreCheckStatus() == SkuItem.CheckStatus.checked
                                && item.getLastUpdatedDate() != null).findFirst();
                        if (otherSku.isPresent()) {
                            //取SPU对应的任意货号的第一个有效SKU的价格
                            diaGouSku.get().setResalePrice(otherSku.get().getResalePrice());
                        }
                        else {
                            diaGouSku.get().setResalePrice(getOrigPrice());
                        }
                    }
                }
            } catch (Exception e) {
                log.error("商品[brand={}, mpn={}]更新代购SKU价格发生异常", this.getBrandName(), this.getMpn(), e);
            }
        }
    }

    /**
     * 综合办公室与门店的预审状态：
     * 任一已审核则为已审核，否则任一待审核则为待审核，
     * 否则任一失效则为失效，其他情况为拒绝
     */
    public CheckStatus getPreCheckStatus() {
        // Combines only the office and store values; the stored preCheckStatus field is not read.
        // Priority is checked, then unchecked, then invalid, so office rejected with store invalid
        // gives invalid.
        if (this.officePreCheckStatus == CheckStatus.checked
                || this.storePreCheckStatus == CheckStatus.checked) {
            return CheckStatus.checked;
        }
        else if (this.officePreCheckStatus == CheckStatus.unchecked
                || this.storePreCheckStatus == CheckStatus.unchecked) {
            return CheckStatus.unchecked;
        }
        else if (this.officePreCheckStatus == CheckStatus.invalid
                || this.storePreCheckStatus == CheckStatus.invalid) {
            return CheckStatus.invalid;
        }
        else
            return CheckStatus.rejected;
    }
    
    public void setPreCheckStatus(CheckStatus status, String stockType) {
    	// stock1 sets the office value, stock2 the store value and stockAll both; any other string
    	// changes nothing, and a null string throws NullPointerException.
    	switch (stockType) {
		case "stock1":
			this.officePreCheckStatus = status;
			break;
		case "stock2":
			this.storePreCheckStatus = status;
			break;
		case "stockAll":
			this.officePreCheckStatus = status;
			this.storePreCheckStatus = status;
			break;
		}
    }

    // Sets all three status fields, including the stored preCheckStatus, which the other overload
    // leaves alone.
    public void setPreCheckStatus(CheckStatus status) {
        this.officePreCheckStatus = status;
        this.storePreCheckStatus = status;
        this.preCheckStatus = status;
    }


    public enum SaleLimit{
        normal, //无互刷系统售卖
        whitelist, //通过白名单售卖
        blacklist; //通过黑名单售卖
    }
    
    public enum Status {
		on,
		off,
		other;
    }

    // Stored by name, so renaming a constant breaks the rows that hold the old name.
    public enum CheckStatus {
        unchecked, //待审核（自动融合未完成的数据）
        checked, //已审核（人工预审核通过）
        invalid, //失效（导入数据中发现异常，已调整不再售卖）
        foreverInvalid, //永久失效
        rejected, //拒绝(人工预审核不通过)
    }

    // Persisted by ordinal through the gender field, so new constants must go at the end.
    public enum Gender {
        unknown,
        men,
        women,
        kids
    }

    public enum TranslateStatus {
        init,
        merged,
        translated;
    }
}
