// Tests of the /service endpoints through the running web service.
package tech.evrivia.controller;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import com.sun.net.httpserver.HttpServer;

import tech.evrivia.image.vo.ImageFormVo;
import tech.evrivia.standard.dao.SpuImageStatusRelationRepo;
import tech.evrivia.standard.model.SpuImageStatusRelation;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.support.TestImages;
import tech.evrivia.support.WebServiceTestBase;

class SpuImageRestControllerTest extends WebServiceTestBase {

    @Autowired
    TestRestTemplate http;

    @Autowired
    SpuImageStatusRelationRepo statusRepo;

    @Autowired
    JdbcTemplate jdbc;

    private static Path spuDir(SpuItem spu) {
        // The path is IMAGE_ROOT/<brand>/<first two MPN characters>/<MPN>; for example, brand BR7
        // and MPN MP9 give IMAGE_ROOT/BR7/MP/MP9.
        return IMAGE_ROOT.resolve(spu.getBrandName()).resolve(spu.getMpn().substring(0, 2)).resolve(spu.getMpn());
    }

    /** Writes a 40 x 30 image into the SPU's folder. */
    private static File put(SpuItem spu, String folder, String name) throws IOException {
        File dir = spuDir(spu).resolve(folder).toFile();
        // mkdirs builds the whole chain, since the service may not have made any of these folders
        // yet.
        dir.mkdirs();
        return TestImages.write(TestImages.image(40, 30), new File(dir, name));
    }

    private SpuItem spu(String source) {
        // The image URL has no scheme; in the alltype answer, type A shows it with https: in
        // front.
        return saveSpu(source, unique("BR"), unique("MP"), "//img.example/a.jpg");
    }

    @Test
    void getSpuAllImagesListsEveryType() throws IOException {
        SpuItem spu = spu(unique("SRC"));
        put(spu, "firstImage", "x.png");
        Map<String, ImageFormVo> types = allTypes(spu.getId());

        String root = serverRoot() + "/resource/images/" + spu.getBrandName() + "/MP/" + spu.getMpn() + "/";
        assertThat(types).containsOnlyKeys("A", "B", "F", "C", "D", "E", "O", "P", "Q", "SP");
        assertThat(types.get("C")).extracting(ImageFormVo::getTitle, ImageFormVo::getCode, ImageFormVo::getDesc)
                .containsExactly("首图-透明图-原图(C)", "C", "");
        assertThat(types.get("A").getImageUrlList()).containsExactly("https://img.example/a.jpg");
        assertThat(types.get("C").getImageUrlList()).containsExactly(root + "firstImage/x.png");
        // Only firstImage/x.png was written, yet D and E list names prefixed with 800X800_ and
        // 1500X1500_ in 800Png and 1500Png. The D URL must also answer with a non-empty body.
        assertThat(types.get("D").getImageUrlList()).containsExactly(root + "800Png/800X800_x.png");
        assertThat(types.get("E").getImageUrlList()).containsExactly(root + "1500Png/1500X1500_x.png");
        assertThat(http.getForEntity(URI.create(types.get("D").getImageUrlList().get(0)), byte[].class).getBody()).isNotEmpty();
        // B has nothing on disk, so it shows an empty list rather than a missing key.
        assertThat(types.get("B").getImageUrlList()).isEmpty();
        assertThat(allTypes("nosuchid").values()).allMatch(t -> t.getImageUrlList().isEmpty());
    }

    private Map<String, ImageFormVo> allTypes(String id) {
        return http.exchange("/service/spus/" + id + "/images/alltype", HttpMethod.GET, null,
                new ParameterizedTypeReference<Map<String, ImageFormVo>>() { }).getBody();
    }

    @Test
    void addSpuImageUploadsThatType() throws IOException {
        SpuItem spu = spu(unique("SRC"));
        // The multipart helper of the other controller test sends z.jpg as type F.
        Map<?, ?> answer = http.postForObject("/service/spus/" + spu.getId() + "/images/F",
                SpuImageApiControllerTest.filePart("z.jpg"), Map.class);
        assertThat(answer).isEqualTo(Map.of("result", true));
        // Type F files go to orgJpgImageOrg as <brand>-----<MPN>.jpg and set the SPU's
        // orgFirstImageDownload flag.
        assertThat(spuDir(spu).resolve("orgJpgImageOrg/" + spu.getBrandName() + "-----" + spu.getMpn() + ".jpg")).exists();
        assertThat(spuRepo.findById(spu.getId()).get().getOrgFirstImageDownload()).isTrue();
        // another extension than the type's own is not kept
        http.postForObject("/service/spus/" + spu.getId() + "/images/F", SpuImageApiControllerTest.filePart("z.html"), Map.class);
        assertThat(spuDir(spu).resolve("orgJpgImageOrg").toFile().list()).containsExactly(spu.getBrandName() + "-----" + spu.getMpn() + ".jpg");
    }

    @Test
    void cleanPangeImageSetsTheFlagOfTheListedSpus() {
        String source = unique("SRC");
        SpuItem a = spu(source), b = spu(source), other = spu(source);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.TEXT_PLAIN);
        // The plain-text body lists ids separated by a comma and a space. b also being set shows
        // that the space is tolerated.
        http.postForEntity("/service/spus/batch/cleanPangeImage/true", new HttpEntity<>(a.getId() + ", " + b.getId(), headers), Void.class);
        // other stays false: only the listed ids change.
        assertThat(List.of(a, b, other)).extracting(s -> spuRepo.findById(s.getId()).get().getPngImage())
                .containsExactly(true, true, false);
    }

    @Test
    void cleanImageGroupDeletesOneFolderOrAll() throws IOException {
        String source = unique("SRC");
        SpuItem spu = spu(source);
        // Two files go into firstImage and one into real. neighbour shares the brand and the MP
        // prefix, so its folder sits next to this SPU's.
        File png = put(spu, "firstImage", "a.png"), jpg = put(spu, "firstImage", "b.jpg"), real = put(spu, "real", "r.jpg");
        SpuItem neighbour = saveSpu(unique("SRC"), spu.getBrandName(), unique("MP"), null);
        // The neighbour's file lies at spuDir(spu)/../<neighbour MPN>/real, which is what the
        // encoded path below aims at.
        File outside = put(neighbour, "real", "n.jpg");
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("source", source);

        // The firstImage group removes every file in that folder, PNG and JPG alike, while other
        // folders of the SPU stay.
        http.postForEntity("/service/spus/cleanImageGroup/firstImage", form, Void.class);
        assertThat(png).doesNotExist();
        assertThat(jpg).doesNotExist();
        assertThat(real).exists();
        // the server refuses an encoded "/"; nothing outside the SPU's folder goes either way
        http.postForEntity(URI.create(serverRoot() + "/service/spus/cleanImageGroup/..%2F" + neighbour.getMpn() + "%2Freal"), form, Void.class);
        assertThat(outside).exists();
        // all removes the whole SPU folder, but still not the neighbour's.
        http.postForEntity("/service/spus/cleanImageGroup/all", form, Void.class);
        assertThat(spuDir(spu)).doesNotExist();
        assertThat(outside).exists();
    }

    @Test
    void downloadJpgImageFetchesTheOriginalsInTheBackground() throws Exception {
        HttpServer server = TestImages.serve(60, 40);
        try {
            String source = unique("SRC");
            // The brand contains a space: the folder keeps it, while the file name turns it into
            // ---.
            SpuItem spu = saveSpu(source, "acme " + unique("BR"), unique("MP"), TestImages.url(server, "/first.jpg"));
            // an image with alpha cannot be written as jpg: that download fails
            ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB), "png", IMAGE_ROOT.resolve("alpha.jpg").toFile());
            SpuItem failed = saveSpu(source, unique("BR"), unique("MP"), serverRoot() + "/resource/images/alpha.jpg");
            // The JSON body names the source. The answer carries only a message, and the downloads
            // continue after it returns.
            Map<?, ?> answer = http.postForObject("/service/spus/downloadJPGImage", Map.of("source", source), Map.class);
            assertThat(answer.get("message")).isNotNull();

            File file = spuDir(spu).resolve("orgJpgImage/" + spu.getBrandName().replace(" ", "---") + "-----" + spu.getMpn() + ".jpg").toFile();
            // Polls up to 100 times at 100 ms, about 10 seconds, until the file and both status
            // rows exist. A failed download still writes its status row.
            for (int i = 0; i < 100 && !(file.exists() && statusRepo.findBySpuId(spu.getId()).isPresent() && statusRepo.findBySpuId(failed.getId()).isPresent()); i++) {
                Thread.sleep(100);
            }
            assertThat(file).exists();
            assertThat(spuRepo.findById(spu.getId()).get().getOrgFirstImageDownload()).isTrue();
            assertThat(statusRepo.findBySpuId(spu.getId())).get().extracting(SpuImageStatusRelation::getHasOrgFirstImage).isEqualTo(true);
            // The failed SPU keeps both flags false, in the SPU row and in its status row.
            assertThat(spuRepo.findById(failed.getId()).get().getOrgFirstImageDownload()).isFalse();
            assertThat(statusRepo.findBySpuId(failed.getId())).get().extracting(SpuImageStatusRelation::getHasOrgFirstImage).isEqualTo(false);
        } finally {
            server.stop(0);
        }
    }

    @Test
    void exportFirstImageStatisticCountsByBrand() throws IOException {
        SpuItem png = saveSpu(unique("SRC"), "GUCCI " + unique("BR"), unique("MP"), "//img.example/a.jpg");
        spuRepo.cleanPangeImage(List.of(png.getId()), true);
        saveSpu(unique("SRC"), "GUCCI " + unique("BR"), unique("MP"), null);
        saveSpu("24S", "GUCCI " + unique("BR"), unique("MP"), null); // counted under 24S only
        // other developers may add GUCCI SPUs meanwhile: compare only when the counts held still
        for (int attempt = 0; ; attempt++) {
            // The counts are taken just before and after the request. If they differ, the export
            // is requested again; on attempt 3 it is compared anyway, so there are at most four
            // requests.
            List<Long> before = gucciCounts();
            ResponseEntity<Resource> answer = http.getForEntity("/service/spu/exportFirstImageStatistic", Resource.class);
            List<Long> after = gucciCounts();
            if (!before.equals(after) && attempt < 3) {
                continue;
            }
            assertThat(answer.getHeaders().getContentType().toString()).startsWith("application/vnd.ms-excel");
            try (InputStream in = answer.getBody().getInputStream(); HSSFWorkbook wb = new HSSFWorkbook(in)) {
                Sheet sheet = wb.getSheetAt(0);
                assertThat(sheet.getRow(0).getCell(7).getStringCellValue()).isEqualTo("已转换图(服务器)");
                // getLastRowNum is zero-based, so 16 means 17 rows: the header plus 16.
                assertThat(sheet.getLastRowNum()).isEqualTo(16);
                Row gucci = sheet.getRow(1);
                assertThat(gucci.getCell(0).getStringCellValue()).isEqualTo("GUCCI");
                List<Long> cells = new ArrayList<>();
                for (int c = 1; c <= 5; c++) {
                    // Columns 1 to 5 hold counts in the same order as gucciCounts.
                    cells.add((long) gucci.getCell(c).getNumericCellValue());
                }
                // The cells are compared with the counts taken after the request.
                assertThat(cells).isEqualTo(after);
            }
            return;
        }
    }

    private List<Long> gucciCounts() {
        // This matches brands containing GUCCI anywhere and excludes source 24S, which drops the
        // test's 24S SPU just as the sheet must.
        String where = "FROM spu_t WHERE brand_name LIKE '%GUCCI%' AND source NOT IN ('24S')";
        String checked = where + " AND pre_check_status = 'checked'";
        List<Long> counts = new ArrayList<>();
        // Five counts in sheet order: all rows, checked rows, checked with org_first_image,
        // checked with png_image 1, and checked with png_image 0.
        for (String sql : List.of(where, checked, checked + " AND org_first_image IS NOT NULL",
                checked + " AND png_image = 1", checked + " AND png_image = 0")) {
            counts.add(jdbc.queryForObject("SELECT COUNT(*) " + sql, Long.class));
        }
        return counts;
    }

    @Test
    void cDownloadImagesListsSpusWithoutFirstImage() throws IOException {
        String source = unique("SRC");
        SpuItem missing = spu(source), done = spu(source);
        put(done, "firstImage", "x.png");
        // Both SPUs first get the PNG flag, so the request has to clear it where the file is
        // missing.
        spuRepo.cleanPangeImage(List.of(missing.getId(), done.getId()), true);

        String answer = http.getForObject("/service/spu/cDownloadImages?source=" + source, String.class);
        // The answer lists only SPUs with no file in firstImage, each as id---mpn inside brackets,
        // and clears their PNG flag; done keeps true.
        assertThat(answer).isEqualTo("[" + missing.getId() + "---" + missing.getMpn() + "]");
        assertThat(spuRepo.findById(missing.getId()).get().getPngImage()).isFalse();
        assertThat(spuRepo.findById(done.getId()).get().getPngImage()).isTrue();
    }
}
