/*
 * Maps one source-side spec value (platform, brand, type, two category levels, spec name and
 * value) to a spec value id on a destination platform, stored through JPA and read from or written
 * to spreadsheets through EasyExcel annotations. The unique index lets each source spec value
 * point at a given destination value id at most once, and a second index supports lookups by
 * lastUpdatedDate.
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
 * Equality and hash code use only the generated id, not the mapping columns.
 */
@Entity
@Table(name = "sku_spec_t",
        indexes = {
                @Index(name = "sss_src_des_uidx",
                        columnList = "srcPlatform, srcBrand, srcType, srcCate1, srcCate2, srcSpec, srcSpecValue, " +
                                "desPlatform, desSpecValueID",
                        unique = true),
                @Index(name = "sss_lastUpdatedDate_idx",
                        columnList = "lastUpdatedDate", unique = false)
        })
@Data
@EqualsAndHashCode(of = "id")
public class SkuSpec extends AuditFieldSet {
    // Left out of spreadsheet rows, so an imported row carries only the mapping columns and gets
    // its id from Hibernate's uuid generator when saved.
    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    @ExcelIgnore
    private String id;

    @Column(nullable = false)
    @ExcelProperty("源网站")
    private String srcPlatform;

    @Column(nullable = false)
    @ExcelProperty("品牌")
    private String srcBrand;

    // An empty type is stored as "", since the unique index would not compare NULLs.
    @Column(nullable = false)
    @ExcelProperty("类别")
    private String srcType = "";

    @Column(nullable = false)
    @ExcelProperty("类目1")
    private String srcCate1;

    @Column(nullable = false)
    @ExcelProperty("类目2")
    private String srcCate2;

    @Column(nullable = false)
    @ExcelProperty("规格")
    private String srcSpec;

    @Column(nullable = false)
    @ExcelProperty("规格属性值")
    private String srcSpecValue;

    @Column(nullable = false)
    @ExcelProperty("目标平台名称")
    private String desPlatform;

    @Column(nullable = false)
    @ExcelProperty("目标平台规格值ID")
    private String desSpecValueID;
}
