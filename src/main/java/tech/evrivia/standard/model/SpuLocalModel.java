/*
 * Holds a product's localized listing data as a JPA entity whose fields also map to spreadsheet
 * columns. The fields cover country, language, currency, source, brand, name, description and
 * local price. equals and hashCode are written out here, so @Data does not generate them. Both
 * consider only mpn and brandName, so rows for different countries with the same part number and
 * brand compare equal.
 */
package tech.evrivia.standard.model;

import com.alibaba.excel.annotation.ExcelProperty;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import org.hibernate.annotations.GenericGenerator;

@Data
@Entity
@Table(name = "spu_local_t")
public class SpuLocalModel extends AuditFieldSet{

    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    @ExcelProperty("国家")
    @Column(length = 100)
    private String country;

    @ExcelProperty("语言")
    @Column(length = 100)
    private String language;

    @ExcelProperty("币种")
    private String currency;

    @ExcelProperty("原厂货号")
    @Column(nullable = false,length = 255)
    private String mpn;

    @ExcelProperty("商品来源")
    @Column(length = 40)
    private String source;

    @ExcelProperty("品牌")
    @Column(nullable = false)
    private String brandName;

    @ExcelProperty("商品名称")
    @Column(nullable = false)
    private String name;

    /**
     * The column name is quoted because desc is an SQL keyword, and the quotes make the database
     * read it as an identifier.
     */
    @ExcelProperty("商品描述")
    @Column(length = 2000,name = "\"desc\"")
    private String desc;

    /**
     * Precision 17 with scale 2 allows up to 15 digits before the point, e.g. 123456789012345.67.
     */
    @ExcelProperty("本地价格")
    @Column(precision = 17,scale = 2)
    private BigDecimal localPrice;


    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SpuLocalModel)) return false;
        final SpuLocalModel other = (SpuLocalModel) o;
        // Asking the other object's canEqual keeps the comparison symmetric when a subclass
        // overrides canEqual.
        if (!other.canEqual(this)) return false;
        final Object this$mpn = this.getMpn();
        final Object other$mpn = other.getMpn();
        if (this$mpn == null ? other$mpn != null : !this$mpn.equals(other$mpn)) return false;
        final Object this$brandName = this.getBrandName();
        final Object other$brandName = other.getBrandName();
        if (this$brandName == null ? other$brandName != null : !this$brandName.equals(other$brandName)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof SpuLocalModel;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $mpn = this.getMpn();
        // A null field adds 43 instead of its hash; with both fields null the result is
        // (1*59+43)*59+43 = 6061.
        result = result * PRIME + ($mpn == null ? 43 : $mpn.hashCode());
        final Object $brandName = this.getBrandName();
        result = result * PRIME + ($brandName == null ? 43 : $brandName.hashCode());
        return result;
    }
}
