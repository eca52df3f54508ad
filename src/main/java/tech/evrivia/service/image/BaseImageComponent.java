package tech.evrivia.service.image;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.annotation.Resource;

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

    protected ImageTypeEnum getImageTypeEnum() 
    {
        return ImageTypeEnum.getImageTypeEnum(this.getImageTypeEnumCode());
    }

    @Override
    public abstract String getImageTypeEnumCode();

    protected boolean needDownloadFile(List<File> imageFileList, boolean needDownload) 
    {
        boolean result = false;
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
