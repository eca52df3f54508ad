package tech.evrivia.standard.model;

import lombok.Data;

/**
 * A target platform of a job, as listed in MfrProductJob.downPlatforms.
 */
@Data
public class Platform {
    private String name;
}
