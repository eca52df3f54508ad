package tech.evrivia.standard.vo;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * The answer of /api/spus/getSpuImageInfoByVo: counts and the listed SPUs of one source.
 */
@Data
public class SpuImageInfoVo {
    private int spuTotlCount;
    private int spuCount;
    private String source;
    private List<Map<String, String>> spuList;
}
