/*
 * Plain data holder; Lombok's @Data generates its getters, setters, equals, hashCode and toString.
 */
package tech.evrivia.image.vo;

import lombok.Data;

@Data
public class ImageVo {
    private String spuId;
    private String source;
    private String operationType;
    private String imageTypeCode;
    /**
     * Unset int fields default to zero, unlike the String fields, which default to null.
     */
    private int pageSize;
    private int page;
}
