/*
 * Holds one crawled product SKU row, read from JSON whose keys are Chinese labels and stored as a
 * JPA entity. Most string setters strip control characters and trim, and they ignore null or empty
 * input, so the earlier value stays. format() repeats that cleaning directly on the fields and
 * then sets stock2 from the remark. validate() then decides whether the row is usable. Equality
 * uses brand, MPN, color, size and source, the same columns as the unique index cps_sku_uidx.
 */
package tech.evrivia.standard.model.crawl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.GenericGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tech.evrivia.standard.model.AuditFieldSet;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.standard.util.SkuUtils;

// 采集原始SKU
@Entity
@Table(name = "crawl_product_sku_t",
        indexes={
                @Index(name="cps_sku_uidx", columnList="MPN,BRAND_NAME,PRODUCT_COLOR,PRODUCT_SIZE,PRODUCT_SOURCE", unique=true),
                @Index(name="cps_brandName_idx", columnList="BRAND_NAME", unique=false),
                @Index(name="cps_source_idx", columnList="PRODUCT_SOURCE", unique=false),
                @Index(name="cps_lastUpdatedDate_idx", columnList="lastUpdatedDate", unique=false)
        })
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = {"brandName", "mpn", "color", "size", "source"})
public class CrawlProductSku extends AuditFieldSet implements Cloneable {
    // Used only by clone() when copying fails.
    private static final Logger log = LoggerFactory.getLogger(CrawlProductSku.class);
    // Accepts plain unsigned decimals: "12" and "12.50" match, while "12.", "-3" and "1,200" do
    // not.
    private static Pattern floatPattern = Pattern.compile("^\\d+(\\.\\d+)?$");

    // ID
    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    // 品牌
    @JsonProperty("品牌")
    @Column(name = "BRAND_NAME", nullable = false)
    private String brandName;

    // 币种
    @JsonProperty("币种")
    @Column(name = "CURRENCY")
    private String currency;

    // 零售价
    @JsonProperty("现价")
    @Column(name = "RESALE_PRICE")
    private String resalePrice;

    // 制造厂商货号
    @JsonProperty("原厂货号")
    @Column(name = "MPN", nullable = false, length = 40)
    private String mpn;

    // 颜色
    @JsonProperty("颜色")
    @Column(name = "PRODUCT_COLOR", length = 60)
    private String color;

    // 翻译的颜色
    private String translatedColor;

    // 尺码
    @JsonProperty("尺码")
    @Column(name = "PRODUCT_SIZE", length = 60)
    private String size;

    // 尺码列表
    @JsonProperty("尺码列表")
    @Column(name = "PRODUCT_SIZE_ARR", length = 100)
    private String sizeArr;

    // 产品销售状态
    @JsonProperty("状态")
    @Column(name = "PRODUCT_STATUS")
    private String saleStatus;

    // 库存1
    @JsonProperty("官网库存")
    @Column(name = "STOCK")
    private Integer stock;

    // 库存2
    @JsonProperty("实体库存")
    @Column(name = "STOCK2")
    private Integer stock2;

    // 采集来源
    @Column(name = "PRODUCT_SOURCE", nullable = false, length = 40)
    private String source;

    // 库存明细sku信息
    @JsonIgnore
    private String stockAction;

    // 翻译合并的状态
    @Enumerated(EnumType.STRING)
    private TranslateStatus translateStatus;

    // Stored by constant name through EnumType.STRING, so renaming a constant breaks rows that are
    // already saved.
    public static enum TranslateStatus {
        init, // 初始情况
        merged, // 合并过
        translated  // 已经翻译过
    }

    // 采集时间
    @JsonProperty("采集时间")
    @Column(name = "COLLECT_TIME")
    private String collectTime;

    // 备注
    @JsonProperty("备注")
    private String remark;

    // 商品编号代码
    @JsonProperty("商品编号")
    @Column(name = "PRODUCT_CODE", length = 40)
    private String code;

    // Each new instance, including one built by Hibernate or Jackson, starts as init until a
    // caller moves it on.
    public CrawlProductSku() {
        translateStatus = TranslateStatus.init;
    }

    // With @Id on a field, Hibernate fills fields directly and skips the cleaning setters, so this
    // re-cleans those fields in place. Unlike the setters, it does not cut sizes at '-' or turn
    // non-breaking spaces into spaces.
    public void format() {

        if (StringUtils.isNotEmpty(mpn)) {
            // 去掉所有的控制字符
            mpn = StringUtils.trim(mpn.replaceAll("\\p{C}", ""));
        }

        if (StringUtils.isNotEmpty(brandName)) {
            brandName = StringUtils.trim(brandName.replaceAll("\\p{C}", ""));
            // 将法语转英语
            brandName = fr2en(brandName);
        }

        if (StringUtils.isNotEmpty(saleStatus)) {
            saleStatus = StringUtils.trim(saleStatus.replaceAll("\\p{C}", ""));
        }

        if (StringUtils.isNotEmpty(size)) {
            String newSize = StringUtils.trim(size.replaceAll("\\p{C}", ""));
            // StringUtils.split drops empty tokens, so " S | M ||L " becomes "S|M|L".
            newSize = Arrays.asList(StringUtils.split(newSize, "|")).stream()
                    .map(s -> StringUtils.trim(s))
                    .collect(Collectors.joining("|"));
            size = newSize;
        }

        if (StringUtils.isNotEmpty(color)) {
            color = StringUtils.trim(color.replaceAll("\\p{C}", ""));
        }

        if (StringUtils.isNotEmpty(translatedColor)) {
            translatedColor = StringUtils.trim(translatedColor.replaceAll("\\p{C}", ""));
        }

        if (StringUtils.isNotEmpty(resalePrice)) {
            resalePrice = StringUtils.trim(resalePrice.replaceAll("\\p{C}", ""));
        }

        // Always overwrites stock2, so a value set earlier is replaced by the remark count.
        convertRemark2Status();
    }

    // Counts the "|"-separated tokens of the cleaned remark: "A|B|C" gives 3 and null or "" gives
    // 0. A whitespace-only remark is left as is, so it counts as 1.
    private void convertRemark2Status() {
        if (StringUtils.isNotEmpty(getRemark())) {
            long count = Arrays.asList(StringUtils.split(getRemark(), "|")).size();
            setStock2(Long.valueOf(count).intValue());
        } else {
            setStock2(0);
        }
    }

    public void setMpn(String mpn) {
        // 去掉所有的控制字符
        if (StringUtils.isNotEmpty(mpn)) {
            this.mpn = StringUtils.trim(mpn.replaceAll("\u00A0\u200E", "").replace('\u00A0', ' ').replaceAll("\\p{C}", ""));
        }
    }

    // Cleans the same way as setMpn and then folds French accents, so "Hermès" is stored as
    // "Hermes".
    public void setBrandName(String brandName) {
        if (StringUtils.isNotEmpty(brandName)) {
            this.brandName = StringUtils.trim(brandName.replaceAll("\u00A0\u200E", "").replace('\u00A0', ' ').replaceAll("\\p{C}", ""));
            // 将法语转英语
            this.brandName = fr2en(this.brandName);
        }
    }

    /**
     * 将法语字母转换成英语字母
     */
    public static String fr2en(String s) {
        s = s.replaceAll("[èéêë]", "e");
        s = s.replaceAll("[ûù]", "u");
        s = s.replaceAll("[ïî]", "i");
        s = s.replaceAll("[àâ]", "a");
        s = s.replaceAll("ô", "o");

        s = s.replaceAll("[ÈÉÊË]", "E");
        s = s.replaceAll("[ÛÙ]", "U");
        s = s.replaceAll("[ÏÎ]", "I");
        s = s.replaceAll("[ÀÂ]", "A");
        s = s.replaceAll("Ô", "O");
        return s;
    }

    public void setSaleStatus(String saleStatus) {
        // 去掉所有的控制字符
        if (StringUtils.isNotEmpty(saleStatus)) {
            this.saleStatus = StringUtils.trim(saleStatus.replaceAll("\\p{C}", ""));
        }
    }

    // Keeps only the part of each "|" token before its first '-': "042-10|044-12" becomes
    // "042|044".
    public void setSize(String size) {

        // 去掉所有的控制字符
        // 兼容 042-10 格式
        if (StringUtils.isNotEmpty(size)) {
            String newSize = StringUtils.trim(size.replaceAll("\\p{C}", ""));
            newSize = Arrays.asList(StringUtils.split(newSize, "|")).stream()
                    .map(s -> {
                        if (StringUtils.contains(s, "-")) {
                            s = StringUtils.substringBefore(s, "-");
                        }
                        return StringUtils.trim(s);
                    })
                    .collect(Collectors.joining("|"));
            this.size = newSize;
        }
    }

    public void setColor(String color) {
        // 去掉所有的控制字符
        if (StringUtils.isNotEmpty(color)) {
            this.color = StringUtils.trim(color.replaceAll("\\p{C}", ""));
        }
    }

    public void setTranslatedColor(String translatedColor) {
        if (StringUtils.isNotEmpty(translatedColor)) {
            this.translatedColor = StringUtils.trim(translatedColor.replaceAll("\\p{C}", ""));
        }
    }

    public void setResalePrice(String resalePrice) {
        // 去掉所有的控制字符
        if (StringUtils.isNotEmpty(resalePrice)) {
            this.resalePrice = StringUtils.trim(resalePrice.replaceAll("\\p{C}", ""));
        }
    }

    // 品牌、原厂货号、零售价、尺码、颜色不能为空，状态、官网库存、备注、实体库存至少有一项
    // 校验品牌、原厂货号是否符合规则
    public boolean validate() {
        if (StringUtils.isEmpty(getBrandName())) {
            return false;
        }
        if (StringUtils.isEmpty(getMpn())) {
            return false;
        }
        // The price must be present and must match floatPattern, so a value with a currency sign
        // or a comma fails.
        if (StringUtils.isEmpty(getResalePrice()) || !floatPattern.matcher(getResalePrice()).matches()) {
            return false;
        }
        if (StringUtils.isEmpty(getSize())) {
            return false;
        }
        if (StringUtils.isEmpty(getColor())) {
            return false;
        }
        // Fails only when all four availability fields are missing. After format() has run, stock2
        // is never null, so this check then always passes.
        if (StringUtils.isEmpty(getSaleStatus()) && getStock() == null && StringUtils.isEmpty(getRemark()) && getStock2() == null) {
            return false;
        }
        // Brand and MPN must both fully match SpuItem.MPN_PATTERN, even though the pattern is
        // named after the MPN.
        if (!SpuItem.MPN_PATTERN.matcher(getBrandName()).matches() || !SpuItem.MPN_PATTERN.matcher(getMpn()).matches()) {
            return false;
        }
        return true;
    }

    // Object.clone copies fields shallowly. The fields declared here are immutable Strings,
    // Integers or an enum, so the copy can change them without touching the original. On failure
    // the method returns null, so callers must check the result.
    @Override
    public CrawlProductSku clone() {
        try {
            return (CrawlProductSku) super.clone();
        } catch (CloneNotSupportedException e) {
            log.error("Failed to clone CrawlProductSku.", e);
            return null;
        }
    }

    // 统一格式化尺码
    public String formatSize() {
        // Passes the current size, which is null if no size was ever set, to SkuUtils without
        // changing the field.
        return SkuUtils.formatSize(size);
    }

    // 实体库存明细
    public String getRemark() {
        // Reading the remark also cleans the stored field. It removes CR, LF and literal
        // "_x000d_"/"_x000D_" markers and strips outer whitespace, which covers values written
        // straight into the field. Blank values are returned untouched.
        if (StringUtils.isNotBlank(remark)) {
            remark = remark.replace("\n", "");
            remark = remark.replace("\r", "");
            remark = StringUtils.replace(remark, "_x000d_", "");
            remark = StringUtils.replace(remark, "_x000D_", "");
            remark = StringUtils.strip(remark);
        }
        return remark;
    }

    // Unlike the other setters, this one stores null or blank input as given, so it can clear the
    // remark.
    public void setRemark(String remark) {
        if (StringUtils.isNotBlank(remark)) {
            remark = remark.replace("\n", "");
            remark = remark.replace("\r", "");
            remark = StringUtils.replace(remark, "_x000d_", "");
            remark = StringUtils.replace(remark, "_x000D_", "");
            remark = StringUtils.strip(remark);
        }
        this.remark = remark;
    }
}
