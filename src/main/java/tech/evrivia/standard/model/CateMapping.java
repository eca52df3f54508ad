/*
 * JPA entity and EasyExcel row model that maps a category on a source platform, optionally
 * qualified by type, to a destination platform category id, stored in cate_mapping_t.
 */
package tech.evrivia.standard.model;

import com.alibaba.excel.annotation.ExcelIgnore;
import com.alibaba.excel.annotation.ExcelProperty;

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
 * Uniqueness covers srcPlatform, type, srcValue and desPlatform, so one source category can map
 * differently per type; equality compares id only.
 */
@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(indexes = {
        @Index(name = "cm_srcPlatform_type_srcValue_desPlatform_uidx", columnList = "srcPlatform,type,srcValue,desPlatform", unique = true),
        @Index(name = "cm_lastUpdatedDate_idx", columnList = "lastUpdatedDate", unique = false),
}, name = "cate_mapping_t")
public class CateMapping extends AuditFieldSet {
    // Kept out of the spreadsheet columns, so rows read from Excel carry no id and get a generated
    // UUID when first persisted.
    @Id
    @ExcelIgnore
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    @ExcelProperty("源平台名称")
    @Column(nullable = false)
    private String srcPlatform;

    @ExcelProperty("类型")
    private String type;

    @ExcelProperty("源平台分类")
    @Column(nullable = false)
    private String srcValue;

    @ExcelProperty("目标平台名称")
    @Column(nullable = false)
    private String desPlatform;

    @ExcelProperty("目标平台分类ID")
    @Column(nullable = false)
    private String desValue;
}
