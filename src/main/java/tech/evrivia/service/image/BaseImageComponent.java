/*
 * Shared base for the per-type image components. It holds the configured image root directory and
 * root URL, and it resolves the component's ImageTypeEnum from the code each subclass returns. It
 * also supplies helpers that choose an upload file extension and decide when a download is needed.
 * Uploading returns false unless a subclass overrides it.
 */
package tech.evrivia.service.image;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.multipart.MultipartFile;

import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.standard.service.DicService;

public abstract class BaseImageComponent implements ImageComponent 
{    
    @Value("${app.self.image.rootPath}")
    protected String imageRootDir;

    @Value("${app.self.image.contextRoot}")
    protected String imageRootUrl;

    @Resource
    protected DicService dicService;

    /**
     * Looks up the enum on each call from the subclass code, for example "B" for BImageDecorator.
     */
    protected ImageTypeEnum getImageTypeEnum() 
    {
        return ImageTypeEnum.getImageTypeEnum(this.getImageTypeEnumCode());
    }

    @Override
    public abstract String getImageTypeEnumCode();

    /**
     * The uploaded file's extension when it is one of this type's own, else the type's own, so that
     * only image names are served.
     */
    protected String getImageExtension(String originalFilename) 
    {
        ImageTypeEnum imageTypeEnum = getImageTypeEnum();
        if (FilenameUtils.isExtension(originalFilename, imageTypeEnum.getImageExtends())) 
        {
            return FilenameUtils.getExtension(originalFilename);
        }
        // Falls back to the second entry of the type's extension array, so that array needs at
        // least two entries.
        return imageTypeEnum.getImageExtends()[1];
    }

    protected boolean needDownloadFile(List<File> imageFileList, boolean needDownload) 
    {
        boolean result = false;
        // For example, an empty list with needDownload true gives true, while a non-empty list
        // gives false whatever the flag is.
        if (imageFileList == null || imageFileList.size() == 0 ) 
        {
            if (needDownload) 
            {
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean uploadFile(SpuItem spu, MultipartFile imgFile) throws IllegalStateException, IOException 
    {
        // uploading is not supported by default.
        return false;
    }    
}
