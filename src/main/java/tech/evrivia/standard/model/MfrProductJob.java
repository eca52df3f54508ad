/*
 * JPA entity for a crawl job kept in mfr_job_t, holding task id strings, language, crawl source
 * type, enable and stock flags and a priority.
 */
package tech.evrivia.standard.model;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.hibernate.annotations.GenericGenerator;

@Data
@ToString
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "mfr_job_t", indexes = {
        @Index(name = "mpj_platform_uidx", columnList = "platform", unique = true),
        @Index(name = "mpj_lastUpdatedDate_idx", columnList = "lastUpdatedDate", unique = false)
})
public class MfrProductJob extends AuditFieldSet {
    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    // The unique index on platform allows one job per platform; this column default applies only
    // where the schema is generated from this definition.
    @Column(nullable = false, columnDefinition = "varchar(255) default 'To_be_changed'")
    private String platform;

    @Column
    private String mfrTaskIds;
    private String chTaskIds;
    // Widened to 2000 characters, while the other task id strings keep the JPA default of 255.
    @Column(length = 2000)
    private String mfrSkuTaskIds;

    private String otherTaskIds;

    @Column(nullable = false)
    private String mfrLang;

    private String downPlatforms;
    // Not persisted: only downPlatforms is stored, so this list stays null after loading until
    // code fills it.
    @Transient
    private List<Platform> downPlatformList;

    // Stored by constant name, so renaming a CrawlType constant breaks reading existing rows while
    // reordering does not.
    @Enumerated(EnumType.STRING)
    private CrawlType crawlType;

    @Column(nullable = false, columnDefinition = "bit default 0")
    private Boolean enable;

    @Column(nullable = false, columnDefinition = "bit default 0")
    private Boolean stockUpdateCompleteFlag;

    // 默认优先级为 5
    @Column(nullable = false, columnDefinition = "int default 5")
    private Integer priority;

    @Column(nullable = false, columnDefinition = "bit default 0")
    private Boolean stockDelegationFlag;

    public static enum CrawlType {bazhuayu, tempDb, octoparse}
}
