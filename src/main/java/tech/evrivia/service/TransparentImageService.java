package tech.evrivia.service;

import java.io.FileOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.MultipartBodyBuilder;
import org.springframework.stereotype.Service;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Service
public class TransparentImageService {
    private static final Logger logger = LoggerFactory.getLogger(TransparentImageService.class);

    /**
     * PicUP.AI 的 API URL
     */
    private static final String API_URL = "http://www.picup.shop/api/v1/matting";
    private static final String API_KEY = "YOUR_API_KEY";
    private RestTemplate restTemplate;

    public TransparentImageService() {
        this.restTemplate = new RestTemplate();
    }

    /**
     * call API to transform image to transparent from source file to target file.
     *
     * @param sourceFilePath 原始产品图片文件绝对路径 - absolute path of source product image
     * @param destFilePath   响应图片文件输出路径 - absolute path of response image For output.
     * @return 是否转换成功 true - Success, false - Failure
     * @throws Exception
     */
    public synchronized boolean transformImage(String sourceFilePath, String destFilePath) throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.add("APIKEY", API_KEY);
        //设置请求的资源，以 Spring Resource 形式
        FileSystemResource resource = new FileSystemResource(sourceFilePath);
        //设置请求的资源，通过 BodyBuilder 把 resource 封装在body中 
        MultipartBodyBuilder builder = new MultipartBodyBuilder();

        // MediaType
        MediaType mediaType;
        String fileType = sourceFilePath.substring(sourceFilePath.lastIndexOf(".") + 1, sourceFilePath.length());
        if (fileType.equalsIgnoreCase("jpg")) {
            mediaType = MediaType.IMAGE_JPEG;
        } else if (fileType.equalsIgnoreCase("png")) {
            mediaType = MediaType.IMAGE_PNG;
        } else {
            logger.warn("PicUP.AI API unsupport image type: {}, source file is: {}", fileType, sourceFilePath);
            return false;
        }

        // 以名称 - file 设定值，并附带 MediaType
        builder.part("file", resource, mediaType);
        HttpEntity<MultiValueMap> request = new HttpEntity<>(builder.build(), headers);

        //由于需要处理返回的文件流，所以需要使用 Resource.class 来接收
        ResponseEntity<Resource> entity = restTemplate.postForEntity(API_URL, request, Resource.class);

        HttpStatus statusCode = entity.getStatusCode();
        if (statusCode.equals(HttpStatus.OK)) {
            // 拿得到的流写往文件
            FileOutputStream fos = new FileOutputStream(destFilePath);
            FileCopyUtils.copy(entity.getBody().getInputStream(), fos);
            fos.close();
            logger.debug("PicUP.AI API transparent image {} successfully.", sourceFilePath);
            return true;
        } else {
            logger.debug("PicUP.AI API invoke failure, http status code is: {}, response body is: {} ", statusCode, entity.getBody());
            return false;
        }
    }
}
