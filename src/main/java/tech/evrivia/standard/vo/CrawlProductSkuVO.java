/*
 * Holds one crawled product row, read from Excel columns or JSON keys with the Chinese headers,
 * with validation rules on its fields and a class rule that status, both stocks and remark cannot
 * all be empty. Setters for brand, mpn, size, color, status and price strip Unicode control
 * characters and trim, and brands also have French accents replaced. splitBySizeAndStock checks
 * that the pipe-separated size and stock lists line up, normalizes the row, and clones a prototype
 * once per size, adding zero-stock records for sizes listed only in sizeArr. toCrawlProductSku2
 * converts one split record into the model with integer stocks. Equality and hashing use only
 * brand, mpn, color, size and source, so the set built while splitting collapses records that
 * share them.
 */
package tech.evrivia.standard.vo;

import com.alibaba.excel.annotation.ExcelProperty;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tech.evrivia.standard.model.AuditFieldSet;
import tech.evrivia.standard.model.crawl.CrawlProductSku;
import tech.evrivia.standard.model.validator.NotAllEmpty;
import tech.evrivia.standard.model.validator.SkuEntryCheck;
import tech.evrivia.standard.model.validator.SpuEntryCheck;

/**
 * 爬虫SKU导入参数
 */
@NotAllEmpty(fields = {"saleStatus","stock","stock2","remark"},message = "状态,官网库存, 实体库存和备注不能同时为空")
public class CrawlProductSkuVO extends AuditFieldSet implements Cloneable {
    private final static Logger log = LoggerFactory.getLogger(CrawlProductSkuVO.class);
    /**
     * 品牌
     */
    @ExcelProperty("品牌")
    @JsonProperty("品牌")
    @NotEmpty(message = "品牌不能为空")
    @Pattern(regexp = " *\\w(\\w| |-|'|/|\\(|\\)|\\.|\\||#|\\*|\\&)+$", message = "品牌格式不合规")
    @SpuEntryCheck(field = "品牌", message = "SPU准入品牌映射关系不存在")
    private String brandName;



    /**
     * 币种
     */
    @ExcelProperty("币种")
    @JsonProperty("币种")
    @NotEmpty(message = "币种不能为空")
    private String currency;

    /**
     * 现价
     */
    @ExcelProperty("现价")
    @JsonProperty("现价")
    @NotEmpty(message = "现价不能为空")
    private String resalePrice;

    /**
     * 原厂货号
     */
    @ExcelProperty("原厂货号")
    @JsonProperty("原厂货号")
    @NotEmpty(message = "原厂货号不能为空")
    @Pattern(regexp = " *\\w(\\w| |-|'|/|\\(|\\)|\\.|\\||#|\\*|\\&)+$", message = "原厂货号格式不合规")
    private String mpn;


    /**
     * 颜色
     */
    @ExcelProperty("颜色")
    @JsonProperty("颜色")
    @NotEmpty(message = "颜色不能为空")
    @SkuEntryCheck(field = "颜色", message = "SKU准入颜色映射关系不存在")
    private String color;

    /**
     * 尺码
     */
    @ExcelProperty("尺码")
    @JsonProperty("尺码")
    @NotEmpty(message = "尺码不能为空")
    @SkuEntryCheck(field = "尺码", message = "SKU准入尺码映射关系不存在")
    private String size;

    /**
     * 尺码列表
     */
    @ExcelProperty("尺码列表")
    @JsonProperty("尺码列表")
    private String sizeArr;
    /**
     * 状态
     */
    @ExcelProperty("状态")
    @JsonProperty("状态")
    private String saleStatus;

    /**
     * 官网库存
     */
    @ExcelProperty("官网库存")
    @JsonProperty("官网库存")
    private String stock;

    /**
     * 实体店库存
     */
    @ExcelProperty("实体库存")
    @JsonProperty("实体库存")
    private String stock2;

    /**
     * 商品来源
     */
    @ExcelProperty("商品来源")
    @JsonProperty("商品来源")
    @NotEmpty(message = "商品来源不能为空")
    private String source;

    /**
     * 采集时间
     */
    @ExcelProperty("采集时间")
    @JsonProperty("采集时间")
    private String collectTime;

    /**
     * 备注
     */
    @ExcelProperty("备注")
    @JsonProperty("备注")
    private String remark;

    /**
     * 商品编号
     */
    @ExcelProperty("商品编号")
    @JsonProperty("商品编号")
    private String code;

    /**
     * 当前页面网址
     */
    @ExcelProperty("当前页面网址")
    @JsonProperty("当前页面网址")
    private String detialUrl;

    // Not read from JSON and has no Excel column; splitting copies it into every record and
    // toCrawlProductSku2 passes it to the model unchanged.
    @JsonIgnore
    private String stockAction;

    /**
     * 校验错误信息
     */
    @ExcelProperty("准入校验错误信息")
    @JsonIgnore
    private String validationErrors;

    public void setMpn(String mpn) {
        if(StringUtils.isNotEmpty(mpn)){
            this.mpn = StringUtils.trim(mpn.replaceAll("\\p{C}", ""));
        }
    }

    // Cleans like setMpn, then applies fr2en, so " Crème " is stored as "Creme"; empty input keeps
    // the old value.
    public void setBrandName(String brandName) {
        if(StringUtils.isNotEmpty(brandName)) {
            this.brandName = StringUtils.trim(brandName.replaceAll("\\p{C}", ""));
            this.brandName = fr2en(this.brandName);
        }
    }

    // Replaces only the listed accented vowels, in both cases, with their plain letters; other
    // letters such as ç or ü are left unchanged. A null argument would throw, which is why both
    // callers check for content first.
    public static String fr2en(String fr)
    {
        fr = fr.replaceAll("[èéêë]","e");
        fr = fr.replaceAll("[ûù]","u");
        fr = fr.replaceAll("[ïî]","i");
        fr = fr.replaceAll("[àâ]","a");
        fr = fr.replaceAll("ô","o");

        fr = fr.replaceAll("[ÈÉÊË]","E");
        fr = fr.replaceAll("[ÛÙ]","U");
        fr = fr.replaceAll("[ÏÎ]","I");
        fr = fr.replaceAll("[ÀÂ]","A");
        fr = fr.replaceAll("Ô","O");

        return fr;
    }

    // Same cleaning and empty-input rule as setMpn.
    public void setSize(String size) {
        if(StringUtils.isNotEmpty(size)) {
            this.size = StringUtils.trim(size.replaceAll("\\p{C}", ""));
        }
    }

    // Same cleaning and empty-input rule as setMpn.
    public void setColor(String color) {
        if(StringUtils.isNotEmpty(color)) {
            this.color = StringUtils.trim(color.replaceAll("\\p{C}", ""));
        }
    }

    // Besides cleaning the status, fills in a default stock when none is set yet, so the result
    // depends on call order: a stock set after the status overwrites the default, while a stock
    // set before it is kept.
    public void setSaleStatus(String saleStatus) {
        if(StringUtils.isNotEmpty(saleStatus)) {
            this.saleStatus = StringUtils.trim(saleStatus.replaceAll("\\p{C}", ""));
        }

        // 当库存为空,未指定时

        if( StringUtils.isNotBlank(this.getStock()) ){
            return;
        }
        // 根据status的值，如果包含加入购物袋,设置为3 否则设置为0
        if( StringUtils.contains(this.saleStatus, "加入购物袋")  ){
            this.setStock(String.valueOf(3));
        } else {
            this.setStock(String.valueOf(0));
        }
    }


    // Same cleaning and empty-input rule as setMpn.
    public void setResalePrice(String resalePrice) {
        if(StringUtils.isNotEmpty(resalePrice)) {
            this.resalePrice = StringUtils.trim(resalePrice.replaceAll("\\p{C}", ""));
        }
    }

    // Checks that the pipe-separated stock list can be matched to the size list; StringUtils.split
    // drops empty tokens, so "S||M" counts as two sizes. When size or stock is blank there is
    // nothing to match and the row passes.
    private boolean validate(){
        if( StringUtils.isNotBlank(this.getSize()) && StringUtils.isNotBlank(this.getStock()) ){
            int sizeCount = StringUtils.split(this.getSize(), '|').length;
            int stockCount = StringUtils.split(this.getStock(), '|').length;
            // One size with several stocks fails, for example size "S" with stock "1|2".
            if( sizeCount == 1 && stockCount != 1 ){
                return false;
            }
            // 单个库存值适用于所有尺码
            if( sizeCount > 1 && sizeCount != stockCount ){
                if(stockCount != 1 ){
                    return false;
                }
            }
        }
        return true;
    }

    // Normalizes the stored fields again in place, for values that reached the fields without
    // going through the cleaning setters. Blank fields are skipped.
    public void format() {
        if (StringUtils.isNotBlank(this.mpn)) {
            // The first replace removes a no-break space only when followed by a left-to-right
            // mark; \p{C} then removes a lone mark, but a lone no-break space stays, since it is
            // not in category C and trim only strips characters up to U+0020.
            this.mpn = StringUtils.trim(this.mpn.replaceAll("\u00a0\u200e", "").replaceAll("\\p{C}", ""));
        }
        if (StringUtils.isNotBlank(this.brandName)) {
            this.brandName = StringUtils.trim(this.brandName.replaceAll("\u00a0\u200e", "").replaceAll("\\p{C}", ""));
            this.brandName = CrawlProductSkuVO.fr2en(this.brandName);
        }
        if (StringUtils.isNotBlank(this.saleStatus)) {
            this.saleStatus = StringUtils.trim(this.saleStatus.replaceAll("\\p{C}", ""));
        }
        if (StringUtils.isNotBlank(this.size)) {
            this.size = StringUtils.trim(this.size.replaceAll("\\p{C}", ""));
        }

        if (StringUtils.isNotBlank(this.color)) {
            this.color = StringUtils.trim(this.color.replaceAll("\\p{C}", ""));
        }

        if(StringUtils.isNotEmpty(this.resalePrice)) {
            this.resalePrice = StringUtils.trim(this.resalePrice.replaceAll("\\p{C}", ""));
        }
    }

    // Returns an empty list when validate fails, otherwise a HashSet with one record per size, in
    // no fixed order. If two sizes clean to the same value, the set keeps the first record and
    // drops the later one with its stock.
    public Collection<CrawlProductSkuVO> splitBySizeAndStock() {
        if( !validate() ){
            return Collections.emptyList();
        }
        Set<CrawlProductSkuVO> skus = new HashSet<>();

        format();

        // Every record is cloned from this prototype, so only size and stock differ between them;
        // the clone is field-by-field, which suffices because each field declared here is a
        // String.
        CrawlProductSkuVO skuProto = new CrawlProductSkuVO();
        skuProto.setBrandName(this.getBrandName());
        skuProto.setMpn(this.getMpn());
        skuProto.setCode(this.getCode());
        skuProto.setColor(this.getColor());
        skuProto.setCollectTime(this.getCollectTime());
        skuProto.setCurrency(this.getCurrency());
        skuProto.setResalePrice(this.getResalePrice());
        skuProto.setRemark(this.getRemark());
        // setSaleStatus runs while the prototype has no stock, so it gives the prototype a default
        // stock; every branch below sets stock on each clone, replacing that default.
        skuProto.setSaleStatus(this.getSaleStatus());
        skuProto.setSizeArr(this.getSizeArr());
        skuProto.setSource(this.getSource());
        skuProto.setStock2(this.getStock2());
        skuProto.setDetialUrl(this.getDetialUrl());
        skuProto.setStockAction(this.getStockAction());

        // size 不等于空, stock 不等于空
        if( StringUtils.isNotBlank(this.getSize()) && StringUtils.isNotBlank(this.getStock()) ){
            int sizeCount = StringUtils.split(this.getSize(), '|').length;
            int stockCount = StringUtils.split(this.getStock(), '|').length;
            List<String> sizeList = Arrays.asList(StringUtils.split(this.getSize(), '|')).stream().map(s -> StringUtils.trim(s)).collect(Collectors.toList());
            List<String> stockList = Arrays.asList(StringUtils.split(this.getStock(), '|')).stream().map(s -> StringUtils.trim(s)).collect(Collectors.toList());

            // Indexing stockList by i is within bounds because validate already required the
            // counts to match whenever there is more than one stock.
            for (int i = 0; i < sizeCount; i++) {
                CrawlProductSkuVO sku = skuProto.clone();
                sku.setSize(sizeList.get(i));
                if( stockCount > 1 ){
                    sku.setStock(stockList.get(i));
                } else {
                    sku.setStock(stockList.get(0));
                }
                skus.add(sku);
            }
        } else {
            CrawlProductSkuVO sku = skuProto.clone();
            sku.setSize(this.getSize());
            sku.setStock(this.getStock());
            skus.add(sku);
        }

        // Sizes in sizeArr that no record has yet become extra records with both stocks "0"; for
        // size "S|M" and sizeArr "S|M|L" only L is added. sizeArr tokens are compared untrimmed
        // but setSize trims them, and the set absorbs any resulting duplicate.
        if(  StringUtils.isNotBlank(this.getSizeArr()) ){
            List<String> existSizes = skus.stream().map(s -> s.getSize()).collect(Collectors.toList());
            List<CrawlProductSkuVO> items = Arrays.asList(StringUtils.split(this.getSizeArr(), "|"))
                    .stream().filter(size -> !existSizes.contains(size))
                    .map(size -> {
                        CrawlProductSkuVO sku = skuProto.clone();
                        sku.setSize(size);
                        sku.setStock("0");
                        sku.setStock2("0");
                        return sku;
                    }).collect(Collectors.toList());
            skus.addAll(items);
        }
        return skus;
    }

    // Maps one record onto the model type. Stocks are parsed with Integer.valueOf, so a value that
    // is not a plain integer, such as an unsplit "3|0", throws NumberFormatException; a blank
    // stock leaves the model field unset.
    public CrawlProductSku toCrawlProductSku2() {
        CrawlProductSku skuProto = new CrawlProductSku();
        skuProto.setBrandName(this.getBrandName());
        skuProto.setMpn(this.getMpn());
        skuProto.setCode(this.getCode());
        skuProto.setColor(this.getColor());
        skuProto.setCollectTime(this.getCollectTime());
        skuProto.setCurrency(this.getCurrency());
        skuProto.setResalePrice(this.getResalePrice());
        skuProto.setRemark(this.getRemark());
        skuProto.setSaleStatus(this.getSaleStatus());
        skuProto.setSizeArr(this.getSizeArr());
        skuProto.setSource(this.getSource());
        skuProto.setStockAction(this.getStockAction());

        if( StringUtils.isNotBlank( this.getStock2()  ) ){
            skuProto.setStock2(Integer.valueOf(this.getStock2()));
        }

        if( StringUtils.isNotBlank( this.getStock()  ) ){
            skuProto.setStock(Integer.valueOf( this.getStock()  ));
        }

        skuProto.setSize(this.getSize());

        return skuProto;
    }


    // True when no validation errors were recorded, meaning the text is null, empty or only
    // whitespace.
    public boolean isValid(){
        return  (StringUtils.isBlank(getValidationErrors())) ? true : false;
    }


    // Returns null only when the superclass clone throws CloneNotSupportedException, after logging
    // it.
    @Override
    public CrawlProductSkuVO clone() {
        try {
            return (CrawlProductSkuVO) super.clone();
        } catch (CloneNotSupportedException e) {
            log.error("Failed to clone CrawlProductSkuVO.", e);
        }
        return null;
    }

    public String getBrandName() {
        return this.brandName;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getResalePrice() {
        return this.resalePrice;
    }

    public String getMpn() {
        return this.mpn;
    }

    public String getColor() {
        return this.color;
    }

    public String getSize() {
        return this.size;
    }

    public String getSizeArr() {
        return this.sizeArr;
    }

    public String getSaleStatus() {
        return this.saleStatus;
    }

    public String getStock() {
        return this.stock;
    }

    public String getStock2() {
        return this.stock2;
    }

    public String getSource() {
        return this.source;
    }

    public String getCollectTime() {
        return this.collectTime;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getCode() {
        return this.code;
    }

    public String getDetialUrl() {
        return this.detialUrl;
    }

    public String getStockAction() {
        return this.stockAction;
    }

    public String getValidationErrors() {
        return this.validationErrors;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setSizeArr(String sizeArr) {
        this.sizeArr = sizeArr;
    }


    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setStock2(String stock2) {
        this.stock2 = stock2;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCollectTime(String collectTime) {
        this.collectTime = collectTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDetialUrl(String detialUrl) {
        this.detialUrl = detialUrl;
    }

    public void setStockAction(String stockAction) {
        this.stockAction = stockAction;
    }

    public void setValidationErrors(String validationErrors) {
        this.validationErrors = validationErrors;
    }

    public String toString() {
        return "CrawlProductSkuVO(brandName=" + this.getBrandName() + ", currency=" + this.getCurrency() + ", resalePrice=" + this.getResalePrice() + ", mpn=" + this.getMpn() + ", color=" + this.getColor() + ", size=" + this.getSize() + ", sizeArr=" + this.getSizeArr() + ", saleStatus=" + this.getSaleStatus() + ", stock=" + this.getStock() + ", stock2=" + this.getStock2() + ", source=" + this.getSource() + ", collectTime=" + this.getCollectTime() + ", remark=" + this.getRemark() + ", code=" + this.getCode() + ", detialUrl=" + this.getDetialUrl() + ", stockAction=" + this.getStockAction() + ", validationErrors=" + this.getValidationErrors() + ")";
    }

    // Compares only brand, mpn, color, size and source, each null-safe; currency, price, stocks
    // and status are ignored, which lets the set in splitBySizeAndStock merge records that differ
    // only in those.
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CrawlProductSkuVO)) return false;
        CrawlProductSkuVO other = (CrawlProductSkuVO) o;
        if (!other.canEqual(this)) return false;
        Object this$brandName = this.getBrandName();
        Object other$brandName = other.getBrandName();
        if (this$brandName == null ? other$brandName != null : !this$brandName.equals(other$brandName)) return false;
        Object this$mpn = this.getMpn();
        Object other$mpn = other.getMpn();
        if (this$mpn == null ? other$mpn != null : !this$mpn.equals(other$mpn)) return false;
        Object this$color = this.getColor();
        Object other$color = other.getColor();
        if (this$color == null ? other$color != null : !this$color.equals(other$color)) return false;
        Object this$size = this.getSize();
        Object other$size = other.getSize();
        if (this$size == null ? other$size != null : !this$size.equals(other$size)) return false;
        Object this$source = this.getSource();
        Object other$source = other.getSource();
        if (this$source == null ? other$source != null : !this$source.equals(other$source)) return false;
        return true;
    }

    // Checked from the other side in equals, so a subclass that overrides it can refuse equality
    // with this class and keep the relation symmetric.
    protected boolean canEqual(Object other) {
        return other instanceof CrawlProductSkuVO;
    }

    // Folds the same five fields used by equals into a running value with multiplier 59, counting
    // a null field as 43, so objects that are equal always get the same hash.
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $brandName = this.getBrandName();
        result = result * PRIME + ($brandName == null ? 43 : $brandName.hashCode());
        Object $mpn = this.getMpn();
        result = result * PRIME + ($mpn == null ? 43 : $mpn.hashCode());
        Object $color = this.getColor();
        result = result * PRIME + ($color == null ? 43 : $color.hashCode());
        Object $size = this.getSize();
        result = result * PRIME + ($size == null ? 43 : $size.hashCode());
        Object $source = this.getSource();
        result = result * PRIME + ($source == null ? 43 : $source.hashCode());
        return result;
    }

}
