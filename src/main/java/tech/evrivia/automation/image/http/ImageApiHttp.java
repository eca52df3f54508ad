package tech.evrivia.automation.image.http;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

import tech.evrivia.automation.common.HttpClient4;
import tech.evrivia.constant.ImageConstant;
import tech.evrivia.util.ImageUtils;

/**
 * Client of the web service's /api endpoints. The server root is the System property
 * image.api.root.
 */
public class ImageApiHttp {

    public static String getServerUrlRoot() {
        return System.getProperty("image.api.root", "http://203.0.113.10:18080");
    }

    /**
     * @return the answer of /api/spus/getSpuImageInfoByVo, or null when there is none
     */
    public static JSONObject getSpuList(String source, String type, int page, int pageSize, String spuId) {
        Map<String, String> params = new HashMap<>();
        params.put("source", StringUtils.replace(source, " ", ImageConstant.SPU_SPACE_SPLIT));
        params.put("operationType", type);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        if (spuId != null) {
            params.put("spuId", spuId);
        }
        String result = HttpClient4.doPost(getServerUrlRoot() + "/api/spus/getSpuImageInfoByVo", params);
        if (StringUtils.isBlank(result)) {
            return null;
        }
        return JSONObject.parseObject(result);
    }

    /**
     * Saves the SPU's orgJpgImage as <downloadRootPath>/<spuId>.jpg.
     *
     * @return the saved file, or null when the SPU has no image URL
     */
    public static File downloadImageByUrl(String source, String downloadRootPath, JSONObject spu) throws IOException {
        String orgJpgImageUrl = spu.getString(ImageConstant.IMAGE_ORG_FIRST_IMAGE);
        if (StringUtils.isBlank(orgJpgImageUrl)) {
            return null;
        }
        BufferedImage image = ImageUtils.downloadImage(ImageUtils.formatImageUrl(orgJpgImageUrl));
        if (image == null) {
            throw new IOException("image cannot be read: " + orgJpgImageUrl);
        }
        File rootDir = new File(downloadRootPath);
        rootDir.mkdirs();
        File downloadFile = new File(rootDir, spu.getString("spuId") + ".jpg");
        // JPEG holds no transparency: the image is laid on white first.
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.createGraphics().drawImage(image, 0, 0, Color.WHITE, null);
        ImageIO.write(rgb, "jpg", downloadFile);
        return downloadFile;
    }

    /**
     * Uploads the file as the image type of the SPU whose id is the file's base name.
     */
    public static void uploadPngImage(File file, String imageType) throws IOException {
        String spuId = FilenameUtils.getBaseName(file.getName());
        HttpClient4.postImage(getServerUrlRoot() + "/api/spus/uploadSpuImage/" + spuId + "/" + imageType, file);
    }
}
