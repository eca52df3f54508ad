/*
 * Image component for type code E, built the same way as D. Because fource is fixed to true, each
 * call fetches the type C files through the ImageFactory, converts them into E's folder with
 * converPngImage and lists the result. Failures and empty results become SpuSyncException, and the
 * listed files are mapped to URLs under the image root URL.
 */
package tech.evrivia.service.image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

import tech.evrivia.exception.SpuSyncException;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.util.MCImageUtils;

@Component
public class EImageDecorator extends BaseImageComponent 
{
    @Resource
    private ImageFactory imageFactory;

    private static final String IMAGE_CODE = "E";

    @Override
    public List<String> getImageUrlList(SpuItem spu, boolean needDownload) 
    {
        List<File> imageFileList = this.getImageFileList(spu, needDownload);
        
        // getImageFileList already throws on an empty result, so this check only adds a message
        // naming the missing C image.
        if (imageFileList == null || imageFileList.size() == 0)             
        {
            throw new SpuSyncException(String.format("同步时E类型图片异常, 无C类型图片【SPU ID:%s】", spu.getId()));
        }
        
        ImageTypeEnum imageTypeEnum = super.getImageTypeEnum();        
        List<String> imageUrlList = new ArrayList<String>();
        try {
            imageUrlList = MCImageUtils.getImageUrlListByFileList(imageFileList, imageRootUrl, spu, imageTypeEnum);
          
        } catch (Exception e) {
            throw new SpuSyncException(String.format
                ("同步时E类型图片异常, 【SPU ID:%s】[%s]", spu.getId(), e.getMessage()));
        }
        return imageUrlList;
    }

    @Override
    public List<File> getImageFileList(SpuItem spu, boolean needDownload) 
    {
        boolean fource = true;
        ImageTypeEnum imageTypeEnum = super.getImageTypeEnum();
        List<File> imageFileList = MCImageUtils.getImageFileListByType(imageRootDir, spu, imageTypeEnum);
        // Always taken because fource is true; the first listing is discarded once conversion has
        // run.
        if(imageFileList == null || imageFileList.size() == 0 || fource) 
        {
            try{
                ImageComponent imageComponent = imageFactory.makeImageComponent(ImageTypeEnum.C);
                List<File> cImageFileList = imageComponent.getImageFileList(spu, needDownload);
                MCImageUtils.converPngImage(cImageFileList, imageRootDir, spu, imageTypeEnum);
            } catch (Exception e) {
                // The caught exception's message is not included, so every C-side or conversion
                // failure reports the same missing-C-image text.
                throw new SpuSyncException(String.format("同步时E类型图片异常, 無C類型圖片【SPU ID:%s】", spu.getId()));
            }

            // The folder is listed again so that the result reflects what converPngImage wrote; an
            // empty list fails the sync.
            imageFileList = MCImageUtils.getImageFileListByType(imageRootDir, spu, imageTypeEnum);
            if(imageFileList == null || imageFileList.size() == 0) 
            {
                throw new SpuSyncException(String.format("同步时E类型图片异常, 無圖片【SPU ID:%s】", spu.getId()));   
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
