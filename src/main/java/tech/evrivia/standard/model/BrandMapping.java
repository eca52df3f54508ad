/*
 * JPA entity, also used as an EasyExcel row model, that maps a brand on a source platform to the
 * brand value used on a destination platform, stored in brand_mapping_t.
 */
package tech.evrivia.standard.model;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.format.NumberFormat;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.GenericGenerator;

/**
 * Equality uses only id, so two unsaved instances with null ids compare equal; the unique index
 * allows one mapping per source platform, source brand and destination platform.
 */
@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(indexes = {
        @Index(name = "bm_srcPlatform_srcValue_desPlatform_uidx", columnList = "srcPlatform,srcValue,desPlatform", unique = true),
        @Index(name = "bm_lastUpdatedDate_idx", columnList = "lastUpdatedDate", unique = false),
}, name = "brand_mapping_t")
public class BrandMapping extends AuditFieldSet {
    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    @ExcelProperty("源网站名称")
    @Column(nullable = false)
    private String srcPlatform;

    @ExcelProperty("源网站品牌")
    @Column(nullable = false)
    private String srcValue;

    @ExcelProperty("目标平台名称")
    @Column(nullable = false)
    private String desPlatform;

    // The # pattern turns a numeric cell into a plain digit string, e.g. 12345 rather than
    // 12345.0.
    @ExcelProperty("目标平台品牌")
    @Column(nullable = false)
    @NumberFormat("#")
    private String desValue;
}
