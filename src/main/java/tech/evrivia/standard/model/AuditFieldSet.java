package tech.evrivia.standard.model;

import java.util.Date;

import javax.persistence.MappedSuperclass;

import lombok.Data;
import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

/**
 * Creation and last update times shared by the entities, filled by Hibernate on insert and update.
 */
@Data
@MappedSuperclass
public abstract class AuditFieldSet {
    @CreationTimestamp
    private Date createdDate;

    @UpdateTimestamp
    private Date lastUpdatedDate;
}
