/*
 * Holds one crawled SKU row with cleanup and a pass/fail check. The setters for MPN, brand, sale
 * status and colour remove \p{C} characters and trim. The size setter also cuts each "|"-separated
 * size to its part before "-". format() applies the same steps to values already in the fields.
 * validate() checks the required fields and a numeric resale price, and of() builds an instance
 * from a CrawlProductSkuVO through these setters.
 */
package tech.evrivia.standard.model.crawl;

import com.alibaba.excel.annotation.ExcelProperty;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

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
import tech.evrivia.standard.vo.CrawlProductSkuVO;

/**
 * Equality covers brand, MPN, colour, size and source, the columns of icps_sku_idx; that index is
 * not declared unique, so the table itself does not reject duplicates.
 */
@Data
@ToString
@EqualsAndHashCode(callSuper = false, of = {"brandName", "mpn", "color", "size", "source"})
@Entity
@Table(name = "invalid_crawl_product_sku_t", indexes = {
        @Index(name = "icps_sku_idx", columnList = "MPN,BRAND_NAME,PRODUCT_COLOR,PRODUCT_SIZE,PRODUCT_SOURCE"),
        @Index(name = "icps_brandName_idx", columnList = "BRAND_NAME", unique = false),
        @Index(name = "icps_source_idx", columnList = "PRODUCT_SOURCE", unique = false),
        @Index(name = "icps_lastUpdatedDate_idx", columnList = "lastUpdatedDate", unique = false)})
public class InvalidCrawlProductSku extends AuditFieldSet {

    // Null or empty input is ignored and the old value kept; otherwise \p{C} characters are
    // removed and the rest trimmed. setBrandName, setSaleStatus and setColor follow the same rule.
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

    public void setSaleStatus(String saleStatus) {
        if (StringUtils.isNotEmpty(saleStatus)) {
            this.saleStatus = StringUtils.trim(saleStatus.replaceAll("\\p{C}", ""));
        }
    }

    // Keeps only the part before "-" of each "|"-separated size
    public void setSize(String size) {
        if (StringUtils.isNotEmpty(size)) {
            String newSize = StringUtils.trim(size.replaceAll("\\p{C}", ""));
            // StringUtils.split drops empty tokens, so "S||M" gives two sizes. Trace: "S-M | L "
            // trims to "S-M | L", splits into "S-M " and " L", maps to "S" and "L", and joins as
            // "S|L".
            newSize = Arrays.asList(StringUtils.split(newSize, "|")).stream()
                    .map(s -> {
                        // A size that starts with "-" becomes empty, so "-X|L" is stored as "|L";
                        // an input of only "|" yields an empty string, which validate() then
                        // rejects.
                        if (StringUtils.contains(s, "-")) {
                            s = StringUtils.substringBefore(s, "-");
                        }
                        return StringUtils.trim(s);
                    }).collect(Collectors.joining("|"));
            this.size = newSize;
        }
    }

    public void setColor(String color) {
        if (StringUtils.isNotEmpty(color)) {
            this.color = StringUtils.trim(color.replaceAll("\\p{C}", ""));
        }
    }

    // Applies the five setter cleanups to the current field values; the size steps repeat setSize,
    // so both must change together or stored sizes will depend on which path set them.
    public void format() {
        if (StringUtils.isNotEmpty(this.mpn)) {
            this.mpn = StringUtils.trim(this.mpn.replaceAll("\\p{C}", ""));
        }
        if (StringUtils.isNotEmpty(this.brandName)) {
            this.brandName = StringUtils.trim(this.brandName.replaceAll("\\p{C}", ""));
        }
        if (StringUtils.isNotEmpty(this.saleStatus)) {
            this.saleStatus = StringUtils.trim(this.saleStatus.replaceAll("\\p{C}", ""));
        }
        if (StringUtils.isNotEmpty(this.size)) {
            String newSize = StringUtils.trim(this.size.replaceAll("\\p{C}", ""));
            newSize = Arrays.asList(StringUtils.split(newSize, "|")).stream()
                    .map(s -> {
                        if (StringUtils.contains(s, "-")) {
                            s = StringUtils.substringBefore(s, "-");
                        }
                        return StringUtils.trim(s);
                    }).collect(Collectors.joining("|"));
            this.size = newSize;
        }
        if (StringUtils.isNotEmpty(this.color)) {
            this.color = StringUtils.trim(this.color.replaceAll("\\p{C}", ""));
        }
    }

    // Stops at the first failing rule without filling validationErrors. The resale price is
    // required here: an empty one fails, as does any value that does not match digits with an
    // optional decimal part, so "99.9" passes and "99,9" fails. Size, colour and sale status must
    // be non-empty; stock values and sizeArr are not checked.
    public boolean validate() {
        if (StringUtils.isEmpty(this.getBrandName())) {
            return false;
        }
        if (StringUtils.isEmpty(this.getMpn())) {
            return false;
        }
        if (StringUtils.isEmpty(this.getResalePrice()) || !floatPattern.matcher(this.getResalePrice()).matches()) {
            return false;
        }
        if (StringUtils.isEmpty(this.getSize())) {
            return false;
        }
        if (StringUtils.isEmpty(this.getColor())) {
            return false;
        }
        if (StringUtils.isEmpty(this.getSaleStatus())) {
            return false;
        }
        return true;
    }

    private static final Logger log = LoggerFactory.getLogger(InvalidCrawlProductSku.class);
    private static Pattern floatPattern = Pattern.compile("^\\d+(\\.\\d+)?$");
    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(
            name = "idGenerator",
            strategy = "uuid"
    )
    private String id;
    @JsonProperty("\u54c1\u724c")
    @Column(name = "BRAND_NAME")
    private String brandName;
    @JsonProperty("\u5e01\u79cd")
    @Column(name = "CURRENCY")
    private String currency;
    @JsonProperty("\u73b0\u4ef7")
    @Column(name = "RESALE_PRICE")
    private String resalePrice;
    @JsonProperty("\u539f\u5382\u8d27\u53f7")
    @Column(name = "MPN", length = 40)
    private String mpn;
    @JsonProperty("\u989c\u8272")
    @Column(name = "PRODUCT_COLOR", length = 60)
    private String color;
    @JsonProperty("\u5c3a\u7801")
    @Column(name = "PRODUCT_SIZE", length = 60)
    private String size;
    // Has no cleaning setter, so it is stored as given, up to 100 characters.
    @JsonProperty("\u5c3a\u7801\u5217\u8868")
    @Column(name = "PRODUCT_SIZE_ARR", length = 100)
    private String sizeArr;
    @JsonProperty("\u72b6\u6001")
    @Column(name = "PRODUCT_STATUS")
    private String saleStatus;
    // The two stock fields carry Excel headers but no @Column, so JPA maps them under default
    // column names.
    @ExcelProperty("官网库存")
    @JsonProperty("\u5b98\u7f51\u5e93\u5b58")
    private String stock;
    @ExcelProperty("实体库存")
    @JsonProperty("\u5b9e\u4f53\u5e93\u5b58")
    private String stock2;
    // Has no JSON name set; it takes part in equality and in the SKU index.
    @Column(name = "PRODUCT_SOURCE", length = 40)
    private String source;
    @JsonProperty("\u91c7\u96c6\u65f6\u95f4")
    @Column(name = "COLLECT_TIME")
    private String collectTime;
    // Left out of JSON but persisted, up to 1000 characters.
    @JsonIgnore
    @Column(length = 1000)
    private String validationErrors;

    // Copies same-name, same-type properties from the VO through the setters above, so the size
    // and text cleanup run during the copy; the copier is rebuilt on each call.
    public static InvalidCrawlProductSku of(CrawlProductSkuVO sku) {
        InvalidCrawlProductSku item = new InvalidCrawlProductSku();
        BeanCopier beanCopier = BeanCopier.create(CrawlProductSkuVO.class, InvalidCrawlProductSku.class, false);
        beanCopier.copy(sku, item, null);
        return item;
    }

}
