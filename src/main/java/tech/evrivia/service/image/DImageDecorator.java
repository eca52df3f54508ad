/*
 * Image component for type code D, whose files are derived from type C. It fetches C's files
 * through the ImageFactory, converts them with converPngImage into D's folder and then lists that
 * folder. Because fource is fixed to true, the conversion runs on every call, even when D files
 * already exist. Any failure in fetching or converting, or an empty result, becomes a
 * SpuSyncException, and the listed files are then turned into URLs against the image root URL.
 */
package tech.evrivia.service.image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import tech.evrivia.exception.SpuSyncException;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.util.MCImageUtils;

@Component
public class DImageDecorator extends BaseImageComponent 
{
    private static final Logger log = LoggerFactory.getLogger(DImageDecorator.class);

    private static final String IMAGE_CODE = "D";

    /**
     * Used to get the C component at call time, since D's files are built from C's.
     */
    @Resource
    private ImageFactory imageFactory;

    @Override
    public List<String> getImageUrlList(SpuItem spu, boolean needDownload) 
    {
        List<File> imageFileList = this.getImageFileList(spu, needDownload);
        if ( imageFileList == null || imageFileList.size() == 0 ) {
             throw new SpuSyncException(String.format
                ("同步时D类型图片异常, 无C类型图片【SPU ID:%s】", spu.getId()));
        }
        
        ImageTypeEnum imageTypeEnum = super.getImageTypeEnum();        
        List<String> imageUrlList = new ArrayList<String>();
        try {
            imageUrlList = MCImageUtils.getImageUrlListByFileList(imageFileList, imageRootUrl, spu, imageTypeEnum);
          
        } catch ( Exception e) {
            throw new SpuSyncException(String.format
                ("同步时D类型图片异常, 【SPU ID:%s】[%s]", spu.getId(), e.getMessage()));
        }
        return imageUrlList;          
    }

    @Override
    public List<File> getImageFileList(SpuItem spu, boolean needDownload) 
    {
        boolean fource = true;
        ImageTypeEnum imageTypeEnum = super.getImageTypeEnum();
        List<File> imageFileList = MCImageUtils.getImageFileListByType(imageRootDir, spu, imageTypeEnum);
        String spuImagePath = MCImageUtils.getSpuServerImagePathByFolder(imageRootDir, spu, imageTypeEnum.getFolder());        
        // Because fource is true this branch is always taken, and the first listing is replaced by
        // the one made after conversion.
        if(imageFileList == null || imageFileList.size() == 0 || fource) 
        {
            try{
                log.debug("同步时D类型图片: " + spuImagePath);

                ImageComponent imageComponent = imageFactory.makeImageComponent(ImageTypeEnum.C);
                // C's component throws when its folder is empty, so a missing C image shows up
                // here and is rethrown with a message naming C and the cause.
                List<File> cImageFileList = imageComponent.getImageFileList(spu, needDownload);

                MCImageUtils.converPngImage(cImageFileList, imageRootDir, spu, imageTypeEnum);
            } catch (Exception e) {
                log.error(e.getMessage());
                throw new SpuSyncException(String.format
                    ("同步时D类型图片异常, 無C類型圖片【SPU ID:%s】【%s】", spu.getId(), e.getMessage()));
            }

            // The folder is listed again after conversion; if it is still empty, the conversion
            // produced nothing for this SPU.
            imageFileList = MCImageUtils.getImageFileListByType(imageRootDir, spu, imageTypeEnum);
            if(imageFileList == null || imageFileList.size() == 0) 
            {
                throw new SpuSyncException(String.format("同步时D类型图片异常, 無圖片【SPU ID:%s】", spu.getId()));
    
            }
        }
        
        return imageFileList;
    }

    @Override
    public String getImageTypeEnumCode() 
    {
        return IMAGE_CODE;
    }
}
