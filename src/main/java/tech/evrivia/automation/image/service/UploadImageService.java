/*
 * Uploads every file found in one local folder through ImageApiHttp.uploadPngImage, using the
 * image type given on the command line.
 */
package tech.evrivia.automation.image.service;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tech.evrivia.automation.image.http.ImageApiHttp;

public class UploadImageService {
    private static final Logger log = LoggerFactory.getLogger(UploadImageService.class);

    public void uploadImage(String[] args) {
        // Exactly three entries are required: args[1] is the folder and args[2] the type, while
        // args[0] is not read. With any other count, usage is logged and nothing is sent.
        if (args.length != 3) {
            log.info("--------上传图片参数异常---------------");
            log.info("1. upload file path, your local path");
            log.info("2. ImageType: F(原始JGP图片), C(原始透明图), P(详细图-方图), Q(详细图-原图)");
            log.info("-----------------------");
            return;
        }
        log.info("start upload image method");

        String uploadFilePath = args[1];
        String imageType = args[2];

        // A null extension filter takes all files, and false leaves subfolders out.
        Collection<File> imageFileList = FileUtils.listFiles(new File(uploadFilePath), null, false);
        log.info("Need upload file count:" + imageFileList.size());
        imageFileList.stream().forEach(file -> {
            try {
                ImageApiHttp.uploadPngImage(file, imageType);
            } catch (IOException e) {
                // An IOException on one file is logged and the remaining files are still sent.
                log.error("上传图片异常:" + file.getAbsolutePath(), e);
            }
        });
    }
}
