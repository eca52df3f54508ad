/*
 * Dispatches one command-line run to an upload or a download service, chosen by the first
 * argument. "U" runs UploadImageService.uploadImage and "D" runs
 * DownloadImageService.downloadImage. Each service gets the whole argument array. With no
 * arguments the usage text is logged and nothing runs, and any other code logs an error.
 */
package tech.evrivia.automation.image;

import java.sql.SQLException;

import org.apache.commons.codec.binary.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tech.evrivia.automation.image.service.DownloadImageService;
import tech.evrivia.automation.image.service.UploadImageService;

public class ImageApiApplication {
    private static final Logger log = LoggerFactory.getLogger(ImageApiApplication.class);

    private static final String DOWNLOAD_IMAGE = "D";

    private static final String UPLOAD_IMAGE = "U";

    public static void main(String[] args) throws SQLException, ClassNotFoundException {
        if (args.length < 1) {
            log.info("-----------------------");
            log.info("请输入操作类型: D: 下载图片, U:上传图片");
            log.info("-----------------------");
            return;
        }

        String operation = args[0];
        // StringUtils.equals compares case-sensitively, so "u" or "d" falls through to the error
        // branch. The operation code stays at index 0 of the array that is passed on, so the
        // services must skip it.
        if (StringUtils.equals(UPLOAD_IMAGE, operation)) {
            UploadImageService uploadImageService = new UploadImageService();
            uploadImageService.uploadImage(args);
        } else if (StringUtils.equals(DOWNLOAD_IMAGE, operation)) {
            DownloadImageService downloadImageService = new DownloadImageService();
            downloadImageService.downloadImage(args);
        } else {
            log.error("操作类不匹配");
        }
    }

}
