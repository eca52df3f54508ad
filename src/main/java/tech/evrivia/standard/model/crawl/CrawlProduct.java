/*
 * Maps one crawled product to a JPA table row, JSON properties and Excel columns, with
 * bean-validation groups that separate first entry from later update. The custom setters and
 * format() clean mpn, brandName and name and cap detailUrl, desc and imageArr so values fit their
 * columns before persistence. Equality and hashCode use only brandName, mpn and source.
 * validationErrors and checkedCheckStatus are transient, and isValid() reads validationErrors.
 */
package tech.evrivia.standard.model.crawl;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.Digits;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.Pattern;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.GenericGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tech.evrivia.standard.model.AuditFieldSet;
import tech.evrivia.standard.model.validator.CrawlProductValidator;
import tech.evrivia.standard.model.validator.SpuEntryCheck;

/**
 * The unique index cp_spu_uidx covers MPN, BRAND_NAME and PRODUCT_SOURCE. These are the same three
 * fields included in equals/hashCode, so two objects that are equal in Java would collide on this
 * index when saved.
 */
@Entity
@Table(name = "crawl_product_t", indexes = {
        @Index(name = "cp_spu_uidx", columnList = "MPN,BRAND_NAME,PRODUCT_SOURCE", unique = true),
        @Index(name = "cp_brandName_idx", columnList = "BRAND_NAME", unique = false),
        @Index(name = "cp_source_idx", columnList = "PRODUCT_SOURCE", unique = false),
        @Index(name = "cp_lastUpdatedDate_idx", columnList = "lastUpdatedDate", unique = false)
})
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class CrawlProduct extends AuditFieldSet implements Cloneable {

    private static final Logger log = LoggerFactory.getLogger(CrawlProduct.class);

    // Repeats the setters' cleaning for values that reached the fields without going through them,
    // and also bounds imageArr to its 2500-character column. Unlike setBrandName, it does not
    // apply fr2en to brandName.
    public void format() {
        if (StringUtils.isNotEmpty(mpn)) {
            // The first pattern removes the two escaped characters only where they appear together
            // in that order; the \p{C} pass then removes every Unicode "other" category character,
            // such as control and format characters.
            mpn = mpn.replaceAll("\u00a0\u200e", "").replaceAll("\\p{C}", "");
            mpn = StringUtils.trim(mpn);
        }

        if (StringUtils.isNotEmpty(brandName)) {
            brandName = brandName.replaceAll("\u00a0\u200e", "").replaceAll("\\p{C}", "");
            brandName = StringUtils.trim(brandName);
        }

        if (StringUtils.isNotEmpty(name)) {
            name = name.replaceAll("\\p{C}", "");
            name = StringUtils.trim(name);
        }

        // 按'|'逐个去掉末尾图片，直到不超过列长度
        while (StringUtils.length(imageArr) > 2500) {
            // Each pass drops everything from the last '|' onward. If no '|' remains, lastIndexOf
            // gives -1, and StringUtils.substring treats that end as length-1, so one character is
            // cut per pass and the loop still ends. For example, a 2600-character value whose last
            // image is 150 characters shrinks to 2449 in one pass.
            imageArr = StringUtils.substring(imageArr, 0, StringUtils.lastIndexOf(imageArr, '|'));
        }
    }

    // Null or empty input is ignored and the old value stays, so this setter cannot clear mpn.
    // Trimming runs after stripping, so whitespace left exposed by the removed characters is also
    // dropped.
    public void setMpn(String mpn) {
        if (StringUtils.isNotEmpty(mpn)) {
            this.mpn = StringUtils.trim(mpn.replaceAll("\u00a0\u200e", "").replaceAll("\\p{C}", ""));
        }
    }

    // Brand text goes through the same stripping and trimming as mpn, then through fr2en. For
    // example, "Crème " becomes "Creme". Empty input leaves the previous brand.
    public void setBrandName(String brandName) {
        if (StringUtils.isNotEmpty(brandName)) {
            this.brandName = StringUtils.trim(brandName.replaceAll("\u00a0\u200e", "").replaceAll("\\p{C}", ""));
            this.brandName = fr2en(this.brandName);
        }
    }

    // Only the \p{C} stripping applies here, not the two-character sequence removal used for mpn
    // and brand.
    public void setName(String name) {
        if (StringUtils.isNotEmpty(name)) {
            this.name = StringUtils.trim(name.replaceAll("\\p{C}", ""));
        }
    }

    // Truncates to 500 characters to match the PRODUCT_DETAIL_URL column; null stays null.
    public void setDetailUrl(String detailUrl) {
        this.detailUrl = StringUtils.substring(detailUrl, 0, 500);
    }

    // Truncates to 1000 characters to match the PRODUCT_DESC column.
    public void setDesc(String desc) {
        this.desc = StringUtils.substring(desc, 0, 1000);
    }

    // split drops empty tokens between separators. Entries are trimmed and deduplicated, keeping
    // the first occurrence in order: "a.jpg| b.jpg|a.jpg" becomes "a.jpg|b.jpg". If the input is
    // null or holds only separators, the field is left unchanged. Over 1500 characters, only the
    // last entry is removed once, so the result can still exceed 1500; format() later bounds it at
    // 2500.
    public void setImageArr(String imageArr) {
        String[] images = StringUtils.split(imageArr, '|');
        if (ArrayUtils.isNotEmpty(images)) {
            // 去空格、去重后重新拼接
            String str = Arrays.asList(images).stream().map(s -> StringUtils.trim(s)).distinct()
                    .collect(Collectors.joining("|"));
            if (StringUtils.length(str) > 1500) {
                this.imageArr = StringUtils.substringBeforeLast(str, "|");
            } else {
                this.imageArr = str;
            }
        }
    }

    // Filled by Hibernate's uuid generator at persist time, so it is null on new, unsaved objects.
    @ExcelIgnore
    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    // spu信息
    @JsonProperty("品牌")
    @ExcelProperty(value = "品牌")
    @NotEmpty(message = "品牌不能为空", groups = {CrawlProductValidator.ForEntry.class, CrawlProductValidator.ForUpdate.class})
    @Pattern(regexp = " *\\w(\\w| |-|'|/|\\(|\\)|\\.|\\||#|\\*|\\&)+$", message = "品牌格式不合规", groups = {CrawlProductValidator.ForEntry.class, CrawlProductValidator.ForUpdate.class})
    @SpuEntryCheck(field = "品牌", message = "SPU准入品牌映射关系不存在", groups = CrawlProductValidator.ForEntry.class)
    @Column(name = "BRAND_NAME", nullable = false)
    @EqualsAndHashCode.Include
    private String brandName;

    // The pattern allows leading spaces, then a word character followed by at least one more
    // allowed character. So "A1" passes and "A" fails. The column holds at most 40 characters.
    @JsonProperty("原厂货号")
    @ExcelProperty(value = "原厂货号")
    @NotEmpty(message = "原厂货号不能为空", groups = {CrawlProductValidator.ForEntry.class, CrawlProductValidator.ForUpdate.class})
    @Pattern(regexp = " *\\w(\\w| |-|'|/|\\(|\\)|\\.|\\||#|\\*|\\&)+$", message = "原厂货号格式不合规", groups = {CrawlProductValidator.ForEntry.class, CrawlProductValidator.ForUpdate.class})
    @Column(name = "MPN", nullable = false, length = 40)
    @EqualsAndHashCode.Include
    private String mpn;

    // Required only in the entry group, whereas brand and mpn are also required on update.
    @JsonProperty("类别")
    @ExcelProperty(value = "类别")
    @NotEmpty(message = "类别不能为空", groups = CrawlProductValidator.ForEntry.class)
    @Column(name = "GENDER_TYPE", nullable = false)
    private String genderType;

    @JsonProperty("类目1")
    @ExcelProperty(value = "类目1")
    @NotEmpty(message = "类目1不能为空", groups = CrawlProductValidator.ForEntry.class)
    @SpuEntryCheck(field = "类目1", message = "SPU准入类目1映射关系不存在", groups = CrawlProductValidator.ForEntry.class)
    @Column(name = "CATE_LV1NAME")
    private String cateLv1Name;

    @JsonProperty("类目2")
    @ExcelProperty(value = "类目2")
    @NotEmpty(message = "类目2不能为空", groups = CrawlProductValidator.ForEntry.class)
    @SpuEntryCheck(field = "类目2", message = "SPU准入类目2映射关系不存在", groups = CrawlProductValidator.ForEntry.class)
    @Column(name = "CATE_LV2NAME")
    private String cateLv2Name;

    // Level 3 has no @NotEmpty, unlike levels 1 and 2; only the mapping check is declared for it.
    @JsonProperty("类目3")
    @ExcelProperty(value = "类目3")
    @SpuEntryCheck(field = "类目3", message = "SPU准入类目3映射关系不存在", groups = CrawlProductValidator.ForEntry.class)
    @Column(name = "CATE_LV3NAME")
    private String cateLv3Name;

    @JsonProperty("类目4")
    @ExcelProperty(value = "类目4")
    @Column(name = "CATE_LV4NAME")
    private String cateLv4Name;

    // sku信息
    @JsonProperty("币种")
    @ExcelProperty(value = "币种")
    // 无需可录入
    @Column(name = "CURRENCY")
    private String currency;

    // Stored as text. @Digits accepts at most 10 integer and 2 fraction digits, so "12.5" passes
    // and "12.345" fails.
    @JsonProperty("原价")
    @ExcelProperty(value = "原价")
    @NotEmpty(message = "原价不能为空", groups = CrawlProductValidator.ForEntry.class)
    @Digits(integer = 10, fraction = 2, message = "原价只能为整数或者小数", groups = CrawlProductValidator.ForEntry.class)
    @Column(name = "ORIG_PRICE")
    private String origPrice;

    @JsonProperty("商品名称")
    @ExcelProperty(value = "商品名称")
    @NotEmpty(message = "商品名称不能为空", groups = CrawlProductValidator.ForEntry.class)
    @Column(name = "PRODUCT_NAME", nullable = false)
    private String name;

    @JsonProperty("图片链接")
    @ExcelProperty(value = "图片链接")
    @NotEmpty(message = "图片链接不能为空", groups = CrawlProductValidator.ForEntry.class)
    @Column(name = "PRODUCT_IMAGE_ARR", length = 2500)
    private String imageArr;

    @JsonProperty("当前页面网址")
    @ExcelProperty(value = "当前页面网址")
    @Column(name = "PRODUCT_DETAIL_URL", length = 500, nullable = false)
    private String detailUrl;

    // Has no @JsonProperty, so JSON uses the field name while Excel uses the Chinese header.
    @ExcelProperty(value = "中文商品详情页面")
    @Column(name = "PRODUCT_DETAIL_URL_ZH", length = 500)
    private String detailUrlZh;

    @JsonProperty("商品材质")
    @ExcelProperty(value = "商品材质")
    @Column(name = "MATERIAL", length = 1000)
    private String material;

    @JsonProperty("商品描述")
    @ExcelProperty(value = "商品描述")
    @Column(name = "PRODUCT_DESC", length = 1000)
    private String desc;

    @JsonProperty("合身度与测量")
    @ExcelProperty(value = "合身度与测量")
    @Column(name = "CUSTOM_FIELD1", length = 1000)
    private String field1;


    @JsonProperty("护理及保养")
    @ExcelProperty(value = "护理及保养")
    @Column(name = "CUSTOM_FIELD2", length = 1000)
    private String field2;

    @JsonProperty("首图")
    @ExcelProperty(value = "首图")
    @NotEmpty(message = "首图链接不能为空", groups = CrawlProductValidator.ForEntry.class)
    @Column(name = "FIRST_IMAGE", length = 1000)
    private String firstImage;

    // Part of object identity and of the unique index together with brand and mpn; limited to 40
    // characters.
    @ExcelProperty(value = "商品来源")
    @Column(name = "PRODUCT_SOURCE", nullable = false, length = 40)
    @NotEmpty(message = "商品来源不能为空", groups = CrawlProductValidator.ForEntry.class)
    @EqualsAndHashCode.Include
    private String source;

    // Persisted by constant name, so renaming a TranslateStatus constant would no longer match
    // stored rows. New objects start at init.
    @ExcelIgnore
    @Enumerated(EnumType.STRING)
    private TranslateStatus translateStatus = TranslateStatus.init;

    @ExcelProperty(value = "重量")
    @Column(name = "PRODUCT_WEIGHT")
    private String weight;

    @ExcelProperty(value = "季度")
    @Column(name = "PRODUCT_SEASON")
    private String season;

    @ExcelProperty(value = "产地")
    @Column(name = "PRODUCT_ORIGIN")
    private String origin;

    @JsonProperty("采集时间")
    @ExcelProperty(value = "采集时间")
    @Column(name = "COLLECT_TIME")
    private String collectTime;

    // Not persisted and hidden from JSON, but exported as an Excel column; isValid() treats a
    // blank value as valid.
    @JsonIgnore
    @ExcelProperty(value = "准入校验错误信息")
    @Transient
    private String validationErrors;

    @JsonIgnore
    @Transient
    private boolean checkedCheckStatus;

    // The constraint sits on the getter, which returns null for blank weight. A null value passes
    // @Digits, so an empty weight is accepted while "1.234" fails.
    @Digits(integer = 10, fraction = 2, message = "重量只能为整数或者小数", groups = CrawlProductValidator.ForEntry.class)
    public String getWeight() {
        return StringUtils.trimToNull(weight);
    }

    private boolean validate() {
        return true;
    }

    // Shallow copy. All fields are Strings, an enum or a boolean, so the copy shares only
    // immutable values. The class implements Cloneable, so Object.clone does not throw here; the
    // null return path stays for the checked exception.
    @Override
    public CrawlProduct clone() {
        try {
            return (CrawlProduct) super.clone();
        } catch (CloneNotSupportedException e) {
            log.error("Failed to clone CrawlProduct.", e);
            return null;
        }
    }

    // True when no validation message has been recorded, including when validationErrors is null.
    public boolean isValid() {
        return StringUtils.isBlank(this.getValidationErrors());
    }

    /**
     * 去掉法语特殊符号
     */
    public static String fr2en(String s) {
        // 小写 è é ê ë
        s = s.replaceAll("[\u00e8\u00e9\u00ea\u00eb]", "e");

        // 小写 û ù
        s = s.replaceAll("[\u00fb\u00f9]", "u");

        // 小写 ï î
        s = s.replaceAll("[\u00ef\u00ee]", "i");

        // 小写 à â
        s = s.replaceAll("[\u00e0\u00e2]", "a");

        // 小写 ô
        s = s.replaceAll("\u00f4", "o");

        // 大写 È É Ê Ë
        s = s.replaceAll("[\u00c8\u00c9\u00ca\u00cb]", "E");

        // 大写 Û Ù
        s = s.replaceAll("[\u00db\u00d9]", "U");

        // 大写 Ï Î
        s = s.replaceAll("[\u00cf\u00ce]", "I");

        // 大写 À Â
        s = s.replaceAll("[\u00c0\u00c2]", "A");

        // 大写 Ô
        s = s.replaceAll("\u00d4", "O");
        // Only the listed characters are replaced, and the sets do not overlap, so the order of
        // the passes does not matter. Other accented letters such as ç pass through unchanged. A
        // null argument would throw, which is why setBrandName calls this only with non-empty
        // text.
        return s;
    }

    // Compares two cleanings of one mpn. o1 turns \p{C} characters into spaces and trims only the
    // ends, while o2 deletes them. It then prints fr2en applied to every mapped accented letter.
    public static void main(String[] args) {
        String mpn = "\u00a0\u200e456904 J8400 0701";
        String o1 = StringUtils.trim(mpn.replaceAll("\\p{C}", " "));
        System.out.println(o1);
        String o2 = StringUtils.trim(mpn.replaceAll("\u00a0\u200e", "").replaceAll("\\p{C}", ""));
        System.out.println(o2);

        String s = "È,É,Ê,Ë,Û,Ù,Ï,Î,À,Â,Ô,è,é,ê,ë,û,ù,ï,î,à,â,ô";
        s = fr2en(s);

        System.out.println(s);
    }

    // Stored as strings through translateStatus; new objects default to init.
    public enum TranslateStatus {
        init, merged, translated;
    }
}
