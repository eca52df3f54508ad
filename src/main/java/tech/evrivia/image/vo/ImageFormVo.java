package tech.evrivia.image.vo;

import java.util.List;

import lombok.Data;

/**
 * One image type of an SPU with the URLs of its images.
 */
@Data
public class ImageFormVo {
    private String title;
    private String code;
    private String desc;
    private List<String> imageUrlList;
}
