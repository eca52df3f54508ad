// Tests of the /api endpoints through the running web service.
package tech.evrivia.controller;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import tech.evrivia.standard.dao.SpuImageStatusRelationRepo;
import tech.evrivia.standard.model.SpuImageStatusRelation;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.standard.vo.SpuImageInfoVo;
import tech.evrivia.support.TestImages;
import tech.evrivia.support.WebServiceTestBase;

class SpuImageApiControllerTest extends WebServiceTestBase {

    @Autowired
    TestRestTemplate http;

    @Autowired
    SpuImageStatusRelationRepo statusRepo;

    /** A multipart body with one part "file" holding a 40 x 30 image of that name. */
    static HttpEntity<MultiValueMap<String, Object>> filePart(String name) throws IOException {
        // A new temp folder per call keeps the part's file name exactly as given, even when a name
        // is asked for twice.
        File file = TestImages.write(TestImages.image(40, 30), Files.createTempDirectory("upload").resolve(name).toFile());
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        body.add("file", new FileSystemResource(file));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        return new HttpEntity<>(body, headers);
    }

    @Test
    void uploadSpuImageStoresTheFileAndMarksTheSpu() throws IOException {
        SpuItem spu = saveSpu(unique("SRC"), unique("BR"), unique("MP"), "//img.example/a.jpg");
        // Type C stores the file under <brand>/<first two MPN characters>/<MPN>/firstImage as
        // <brand>-----<MPN>.png, whatever the uploaded name; the literal MP in dir stands for
        // those first two characters.
        http.postForEntity("/api/spus/uploadSpuImage/" + spu.getId() + "/C", filePart("x.png"), Void.class);

        String name = spu.getBrandName() + "-----" + spu.getMpn() + ".png";
        String dir = spu.getBrandName() + "/MP/" + spu.getMpn() + "/firstImage/";
        assertThat(IMAGE_ROOT.resolve(dir + name)).exists();
        SpuItem saved = spuRepo.findById(spu.getId()).get();
        assertThat(saved.getPngImage()).isTrue();
        // The first image URL is rewritten to the service's /resource/images path of the stored
        // file.
        assertThat(saved.getFirstImage()).isEqualTo(serverRoot() + "/resource/images/" + dir + name);
        assertThat(statusRepo.findBySpuId(spu.getId())).get().extracting(SpuImageStatusRelation::getHasPngImage).isEqualTo(true);

        // Files.walk counts folders as well as files, so an unknown id must create neither while
        // still answering with a 2xx status.
        long files = countFiles();
        assertThat(http.postForEntity("/api/spus/uploadSpuImage/nosuchid/C", filePart("y.png"), Void.class)
                .getStatusCode().is2xxSuccessful()).isTrue();
        assertThat(countFiles()).isEqualTo(files);
    }

    private long countFiles() throws IOException {
        try (Stream<?> paths = Files.walk(IMAGE_ROOT)) {
            return paths.count();
        }
    }

    @Test
    void getSpuImageInfoByVoSelectsByOperationType() {
        String source = unique("SRC");
        SpuItem plain = saveSpu(source, unique("BR"), unique("MP"), "//img.example/1.jpg");
        SpuItem png = saveSpu(source, unique("BR"), unique("MP"), "//img.example/2.jpg");
        // Only png gets the PNG flag set.
        spuRepo.cleanPangeImage(List.of(png.getId()), true);
        SpuImageStatusRelation status = new SpuImageStatusRelation();
        // plain gets a status row saying its image is on the server, while png has no row at all.
        status.setSpu(plain);
        status.setHasOrgServerImage(true);
        statusRepo.save(status);

        SpuImageInfoVo pngAnswer = info(source, "PNG");
        // PNG lists only the SPUs without the PNG flag, so just plain, with a total of 1. Both
        // image fields carry the SPU's image URL.
        assertThat(pngAnswer.getSpuTotlCount()).isEqualTo(1);
        assertThat(pngAnswer.getSpuList()).containsExactly(Map.of("spuId", plain.getId(),
                "spuImages", "//img.example/1.jpg", "orgJpgImage", "//img.example/1.jpg"));
        // the SPU without a status row counts as having no server image
        assertThat(info(source, "D").getSpuList()).extracting(m -> m.get("spuId")).containsExactly(png.getId());
        // S answers with a count only, so the list stays null.
        SpuImageInfoVo statistic = info(source, "S");
        assertThat(statistic.getSpuCount()).isEqualTo(1);
        assertThat(statistic.getSpuList()).isNull();
        // A source with no SPUs yields a total of -1 rather than 0.
        assertThat(info(unique("SRC"), "PNG").getSpuTotlCount()).isEqualTo(-1);
    }

    private SpuImageInfoVo info(String source, String operationType) {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("source", source);
        form.add("operationType", operationType);
        form.add("page", "0");
        form.add("pageSize", "10");
        // The fields are posted as a form, not JSON, and the answer is read back into
        // SpuImageInfoVo.
        return http.postForObject("/api/spus/getSpuImageInfoByVo", form, SpuImageInfoVo.class);
    }
}
