/*
 * Holds one crawled product row entirely as strings. Jackson fills it from JSON whose keys are the
 * Chinese labels given in each @JsonProperty, and Lombok supplies the accessors.
 */
package tech.evrivia.standard.model.crawl;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = {"skuCode", "color", "size"})
public class ShangpinSku {

    @JsonProperty("品牌")
    private String brandName;
    @JsonProperty("类别")
    private String genderType;
    @JsonProperty("类目1")
    private String CateLv1Name;
    @JsonProperty("类目2")
    private String CateLv2Name;
    @JsonProperty("类目3")
    private String CateLv3Name;

    @JsonProperty("名称")
    private String name;
    @JsonProperty("币种")
    private String currency;
    @JsonProperty("原价")
    private String origPrice;
    @JsonProperty("现价")
    private String resalePrice;

    @JsonProperty("图片链接")
    private String skuImageArr;
    @JsonProperty("当前页面网址")
    private String skuDetailUrl;
    @JsonProperty("页码")
    private String skuListUrl;

    @JsonProperty("商品编号")
    private String skuCode;
    @JsonProperty("原厂货号")
    private String mpn;
    @JsonProperty("商品材质")
    private String material;

    @JsonProperty("颜色")
    private String color;

    @JsonProperty("尺码")
    private String size;
    @JsonProperty("状态")
    private String saleStatus;
}
