package tech.evrivia.support;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import tech.evrivia.ImageServiceApplication;
import tech.evrivia.standard.dao.SpuItemRepo;
import tech.evrivia.standard.model.SpuItem;

/**
 * Starts the whole web service on a free port against MariaDB, with its image root in one temp
 * folder shared by all test classes so that they share one application context.
 */
@SpringBootTest(classes = ImageServiceApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public abstract class WebServiceTestBase {
    protected static final Path IMAGE_ROOT;

    /** Chosen before the start, since the image URLs that the service answers name the port. */
    protected static final int PORT;

    static {
        try (ServerSocket socket = new ServerSocket(0)) {
            IMAGE_ROOT = Files.createTempDirectory("image-root");
            PORT = socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void imageRoot(DynamicPropertyRegistry registry) {
        registry.add("app.self.image.rootPath", IMAGE_ROOT::toString);
        registry.add("server.port", () -> PORT);
        registry.add("app.self.image.contextRoot", () -> "http://localhost:" + PORT + "/resource/images");
    }

    @Autowired
    protected SpuItemRepo spuRepo;

    protected String serverRoot() {
        return "http://localhost:" + PORT;
    }

    /** A unique text, so that tests running against the same database do not meet. */
    protected static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
    }

    /** Saves an SPU with the columns that spu_t holds not null. */
    protected SpuItem saveSpu(String source, String brandName, String mpn, String spuImageArr) {
        SpuItem spu = new SpuItem();
        spu.setSource(source);
        spu.setBrandName(brandName);
        spu.setMpn(mpn);
        spu.setMpnParent(mpn);
        spu.setName("name " + mpn);
        spu.setClassicFlag(false);
        spu.setPriorFlag(false);
        spu.setPngImage(false);
        spu.setOrgFirstImageDownload(false);
        spu.setPreCheckStatus(SpuItem.CheckStatus.checked);
        spu.setSpuImageArr(spuImageArr);
        spu.setOrgFirstImage(spuImageArr);
        return spuRepo.save(spu);
    }
}
