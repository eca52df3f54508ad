/*
 * Image component for type code A, whose only image is the SPU's original first image, returned as
 * a one-element URL list; it keeps no local files.
 */
package tech.evrivia.service.image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

import tech.evrivia.exception.SpuSyncException;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.util.ImageUtils;

@Component
public class AImageDecorator extends BaseImageComponent 
{
    private static final String IMAGE_CODE = "A";
    
    @Override
    public List<String> getImageUrlList(SpuItem spu, boolean needDownload) 
    {
        List<String> imageList = new ArrayList<String>();
        // A blank original first image fails the sync instead of giving an empty list, so callers
        // get exactly one URL or a SpuSyncException, whatever needDownload is.
        if (StringUtils.isNotBlank(spu.getOrgFirstImage())){        
            String url = ImageUtils.formatImageUrl(spu.getOrgFirstImage());
            imageList.add(url);
        } else {
            throw new SpuSyncException(String.format("同步时A类型图片异常【SPU ID:%s】", spu.getId()));
        }
        return imageList;
    }

    @Override
    public List<File> getImageFileList(SpuItem spu, boolean needDownload) 
    {
         // nothing to do for this image type.
         return new ArrayList<File>();
    }

    @Override
    public String getImageTypeEnumCode() 
    {
        return IMAGE_CODE;
    }
}
