package tech.evrivia.standard.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.hibernate.annotations.GenericGenerator;

/**
 * One dictionary value of a platform, looked up by platform and key.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id", callSuper = false)
@Entity
@Table(name = "dic_t")
public class DicItem extends AuditFieldSet {
    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    @Column(length = 40)
    private String id;

    private String platform;

    // The column name is quoted because key is an SQL keyword.
    @Column(name = "\"key\"")
    private String key;

    @Column(length = 1000)
    private String value;

    public DicItem(String platform, String key, String value) {
        this.platform = platform;
        this.key = key;
        this.value = value;
    }
}
