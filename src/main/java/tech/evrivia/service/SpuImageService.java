/*
 * Reports whether an SPU's first image is on disk by checking that its folder root/brand/first two
 * mpn characters/mpn/firstImage exists and holds at least one regular file.
 */
package tech.evrivia.service;

import java.io.File;
import java.util.Arrays;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import tech.evrivia.standard.dao.SpuItemRepo;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.standard.service.DicService;

@Service
public class SpuImageService {
    private static final Logger log = LoggerFactory.getLogger(SpuImageService.class);

    @Value("${app.self.image.rootPath}")
    private String imageRootPath;

    @Value("${app.self.image.contextRoot}")
    private String imageContextRoot;

    @Resource
    SpuItemRepo spuRepo;

    @Resource
    DicService dicService;


    /**
     * Builds the SPU's base folder, for example root/DIOR/AB/AB123/ for brand "DIOR" and mpn
     * "AB123". It must match the layout the move step writes into.
     */
    private String getImageDir(SpuItem spu) {
        return imageRootPath + File.separator + spu.getBrandName() + File.separator + StringUtils.substring(spu.getMpn(), 0, 2)
                + File.separator + spu.getMpn() + File.separator;
    }

    /**
     * 首图是否已下载
     *
     * @param spu
     * @return
     */
    public boolean isCDownload(SpuItem spu) {
        String dirPath = getImageDir(spu);
        File dir = new File(dirPath + "firstImage" + File.separator);
        if (dir.exists()) {
            // Only regular files are counted, so a folder that holds nothing but subfolders still
            // reports not downloaded.
            long imageCount = Arrays.asList(dir.listFiles()).stream().filter(f -> f.isFile()).count();
            if (imageCount < 1) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}
