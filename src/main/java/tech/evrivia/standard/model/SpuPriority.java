/*
 * Row shape for brand and part-number priority settings, read from Excel and JSON using the same
 * Chinese column labels as keys.
 */
package tech.evrivia.standard.model;

import com.alibaba.excel.annotation.ExcelProperty;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/** spu相关配置属性. */
@Data
public class SpuPriority extends AuditFieldSet {
	@ExcelProperty("品牌")
	@JsonProperty("品牌")
	private String brandName;
	@ExcelProperty("原厂货号")
	@JsonProperty("原厂货号")
	private String mpn;

	@ExcelProperty("是否优先")
	@JsonProperty("是否优先")
	private Boolean priorFlag;
}
