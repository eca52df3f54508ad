/*
 * Holds a crawled product record with per-field cleanup and a pass/fail check. The setters for MPN
 * and brand strip \p{C} characters and trim, and the URL and image setters limit length. format()
 * repeats that cleanup on values already in the fields, and validate() then tests the required
 * fields and the price. of() fills a new instance from a CrawlProduct by calling these setters.
 */
package tech.evrivia.standard.model.crawl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.regex.Pattern;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.GenericGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cglib.beans.BeanCopier;

import tech.evrivia.standard.model.AuditFieldSet;

/**
 * Equality uses only brand, MPN and source, the same columns as the unique index icp_spu_uidx, so
 * two equal objects would collide on insert; the audit fields are left out (callSuper = false).
 */
@Data
@ToString
@EqualsAndHashCode(callSuper = false, of = {"brandName", "mpn", "source"})
@Entity
@Table(name = "invalid_crawl_product_t", indexes = {
        @Index(name = "icp_spu_uidx", columnList = "MPN,BRAND_NAME,PRODUCT_SOURCE", unique = true),
        @Index(name = "icp_brandName_idx", columnList = "BRAND_NAME", unique = false),
        @Index(name = "icp_source_idx", columnList = "PRODUCT_SOURCE", unique = false),
        @Index(name = "icp_lastUpdatedDate_idx", columnList = "lastUpdatedDate", unique = false)})
public class InvalidCrawlProduct extends AuditFieldSet {

    // Null or empty input is ignored and the old value stays. Otherwise control, format and other
    // \p{C} characters go first and the rest is trimmed, so a leading zero-width space and
    // trailing blank around "AB12" leave "AB12".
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

    // Keeps the first 500 characters to fit the PRODUCT_DETAIL_URL column; a null stays null.
    public void setDetailUrl(String detailUrl) {
        this.detailUrl = StringUtils.substring(detailUrl, 0, 500);
    }

    // Overlong image lists lose their last "|"-separated entry
    public void setImageArr(String imageArr) {
        // Only the last entry is removed, and only once; with no "|" in the value,
        // substringBeforeLast returns it whole.
        if (StringUtils.length(imageArr) > 1500) {
            this.imageArr = StringUtils.substringBeforeLast(imageArr, "|");
        } else {
            this.imageArr = imageArr;
        }
    }

    // Runs the setter cleanup on whatever the fields hold now, so values that reached them some
    // other way are cleaned too.
    public void format() {
        if (StringUtils.isNotEmpty(this.mpn)) {
            this.mpn = StringUtils.trim(this.mpn.replaceAll("\\p{C}", ""));
        }
        if (StringUtils.isNotEmpty(this.brandName)) {
            this.brandName = StringUtils.trim(this.brandName.replaceAll("\\p{C}", ""));
        }

    }

    // Returns false at the first failing rule and writes nothing to validationErrors. Brand, MPN,
    // name, gender type and the first two category levels are required; the price may be empty.
    public boolean validate() {
        if (StringUtils.isEmpty(this.getBrandName())) {
            return false;
        }
        if (StringUtils.isEmpty(this.getMpn())) {
            return false;
        }
        if (StringUtils.isEmpty(this.getName())) {
            return false;
        }
        if (StringUtils.isEmpty(this.getGenderType())) {
            return false;
        }
        // A price that is set must match floatPattern: "12.50" and "3" pass, while "12.", "-1" and
        // "1,200" fail.
        if (StringUtils.isNotEmpty(this.getOrigPrice()) && !floatPattern.matcher(this.getOrigPrice()).matches()) {
            return false;
        }
        if (StringUtils.isEmpty(this.getCateLv1Name()) || StringUtils.isEmpty(this.getCateLv2Name())) {
            return false;
        }
        return true;
    }


    private static final Logger log = LoggerFactory.getLogger(InvalidCrawlProduct.class);
    private static Pattern floatPattern = Pattern.compile("^\\d+(\\.\\d+)?$");
    // Filled by Hibernate's uuid strategy when the entity is saved without an id.
    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(
            name = "idGenerator",
            strategy = "uuid"
    )
    private String id;
    @JsonProperty("\u7c7b\u522b")
    @Column(name = "GENDER_TYPE")
    private String genderType;
    @JsonProperty("\u7c7b\u76ee1")
    @Column(name = "CATE_LV1NAME")
    private String cateLv1Name;
    @JsonProperty("\u7c7b\u76ee2")
    @Column(name = "CATE_LV2NAME")
    private String cateLv2Name;
    @JsonProperty("\u7c7b\u76ee3")
    @Column(name = "CATE_LV3NAME")
    private String cateLv3Name;
    @JsonProperty("\u7c7b\u76ee4")
    @Column(name = "CATE_LV4NAME")
    private String cateLv4Name;
    @JsonProperty("\u54c1\u724c")
    @Column(name = "BRAND_NAME")
    private String brandName;
    @JsonProperty("\u5e01\u79cd")
    @Column(name = "CURRENCY")
    private String currency;
    @JsonProperty("\u4ef7\u683c")
    @Column(name = "ORIG_PRICE")
    private String origPrice;
    @JsonProperty("\u5546\u54c1\u540d\u79f0")
    @Column(name = "PRODUCT_NAME")
    private String name;
    @JsonProperty("\u56fe\u7247\u94fe\u63a5")
    @Column(name = "PRODUCT_IMAGE_ARR", length = 2500)
    private String imageArr;
    @JsonProperty("\u5f53\u524d\u9875\u9762\u7f51\u5740")
    @Column(name = "PRODUCT_DETAIL_URL", length = 500)
    private String detailUrl;
    @JsonProperty("\u539f\u5382\u8d27\u53f7")
    @Column(name = "MPN", length = 40)
    private String mpn;
    @JsonProperty("\u5546\u54c1\u6750\u8d28")
    @Column(name = "MATERIAL", length = 1000)
    private String material;
    @JsonProperty("\u5546\u54c1\u63cf\u8ff0")
    @Column(name = "PRODUCT_DESC", length = 1000)
    private String desc;
    // Has no @JsonProperty, so JSON uses its property name; it is part of equality and the unique
    // index.
    @Column(name = "PRODUCT_SOURCE", length = 40)
    private String source;
    @JsonProperty("\u91c7\u96c6\u65f6\u95f4")
    @Column(name = "COLLECT_TIME")
    private String collectTime;
    @JsonIgnore
    @Column(length = 1000)
    private String validationErrors;

    // Copies each property with the same name and type from a CrawlProduct getter to a setter
    // here; with no converter, properties whose types differ are not copied. A new copier is built
    // on each call.
    public static InvalidCrawlProduct of(CrawlProduct product) {
        InvalidCrawlProduct item = new InvalidCrawlProduct();
        BeanCopier beanCopier = BeanCopier.create(CrawlProduct.class, InvalidCrawlProduct.class, false);
        beanCopier.copy(product, item, null);
        return item;
    }

}
