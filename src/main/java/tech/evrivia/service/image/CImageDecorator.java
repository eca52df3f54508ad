/*
 * Image component for type code C that never downloads. Its files must already be in the type's
 * folder, normally put there by uploadFile, and if they are missing the sync fails. The listed
 * files are turned into URLs against the image root URL. Uploading also marks the SPU as having a
 * PNG image and points its first image at the derived PNG URL, changing the SPU object only in
 * memory.
 */
package tech.evrivia.service.image;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

import tech.evrivia.exception.SpuSyncException;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.util.MCImageUtils;

@Component
public class CImageDecorator extends BaseImageComponent 
{
    private static final Logger log = LoggerFactory.getLogger(CImageDecorator.class);

    private static final String IMAGE_CODE = "C";
    

    @Override
    public List<String> getImageUrlList(SpuItem spu, boolean needDownload) 
    {     
        // needDownload is passed on but has no effect in getImageFileList, so an empty folder
        // throws there rather than returning an empty list.
        List<File> imageFileList = this.getImageFileList(spu, needDownload);

        ImageTypeEnum imageTypeEnum = super.getImageTypeEnum();
        List<String> imageUrlList = new ArrayList<String>();
        try {
            imageUrlList = MCImageUtils.getImageUrlListByFileList(imageFileList, imageRootUrl, spu, imageTypeEnum);
          
        } catch (IOException e) {
            throw new SpuSyncException(String.format
                ("同步时C类型图片异常, 【SPU ID:%s】[%s]", spu.getId(), e.getMessage()));
        }
        return imageUrlList;
    }

    @Override
    public List<File> getImageFileList(SpuItem spu, boolean needDownload) 
    {
        ImageTypeEnum imageTypeEnum = super.getImageTypeEnum();
        List<File> imageFileList = MCImageUtils.getImageFileListByType(imageRootDir, spu, imageTypeEnum);
        
        if(imageFileList == null || imageFileList.size() == 0) 
        {
            // The expected folder path is computed only for the debug log written before the
            // failure.
            String spuImagePath = MCImageUtils.getSpuServerImagePathByFolder(
                imageRootDir, spu, imageTypeEnum.getFolder());
            log.debug("同步时C类型图片: " + spuImagePath);
            throw new SpuSyncException(String.format("同步时C类型图片异常, 無圖片【SPU ID:%s】", spu.getId()));
        }
        return imageFileList;
    }

    @Override
    public String getImageTypeEnumCode() 
    {
        return IMAGE_CODE;
    }
    
    @Override
    public boolean uploadFile(SpuItem spu, MultipartFile imgFile) throws IllegalStateException, IOException 
    {
        ImageTypeEnum imageTypeEnum = super.getImageTypeEnum();
        String serverPath = MCImageUtils.getSpuServerImagePathByFolder(imageRootDir, spu, imageTypeEnum.getFolder());
        String originalFilename = imgFile.getOriginalFilename();
        // The extension rule is the same as in the base class: an unaccepted extension is replaced
        // by the type's fallback extension.
        String extension = getImageExtension(originalFilename);
        String fileName = MCImageUtils.getFileName(spu, extension);
        File decImage = new File(serverPath, fileName);
        imgFile.transferTo(decImage);

        // update spu image info.
        spu.setPngImage(true);
        // Runs after the file is stored so that the PNG URL refers to an existing file; nothing
        // here saves the SPU.
        spu.setFirstImage(MCImageUtils.getPngImageUrl(imageRootDir, imageRootUrl, spu));        
        return true;
    }
    
}
