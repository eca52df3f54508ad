/*
 * Image component for type code B, whose files sit in the type's folder under the image root. When
 * that folder is empty and downloading is allowed, it downloads the SPU's original first image,
 * converts it with a per-source square image mode and lists the folder again. The files are turned
 * into URLs against the image root URL, and a missing file or an I/O failure becomes a
 * SpuSyncException. Uploads go into the same folder under a name built from the SPU.
 */
package tech.evrivia.service.image;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

import tech.evrivia.exception.SpuSyncException;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.util.MCImageUtils;

@Component
public class BImageDecorator extends BaseImageComponent 
{
    private static final String IMAGE_CODE = "B";

    @Override
    public List<String> getImageUrlList(SpuItem spu, boolean needDownload) 
    {
        List<File> imageFileList = this.getImageFileList(spu, needDownload);
        // An empty list here means either needDownload was false and the folder was empty, or the
        // download and conversion left no files; both fail the sync.
        if(imageFileList == null || imageFileList.size() == 0) 
        {
            throw new SpuSyncException(String.format("同步时B类型图片异常, 无A类型图片【SPU ID:%s】", spu.getId()));
        }
        
        ImageTypeEnum imageTypeEnum = super.getImageTypeEnum();        
        List<String> imageUrlList = new ArrayList<String>();
        try {
            imageUrlList = MCImageUtils.getImageUrlListByFileList(imageFileList, imageRootUrl, spu, imageTypeEnum);
          
        } catch (IOException e) {
            throw new SpuSyncException(String.format
                ("同步时B类型图片异常, 【SPU ID:%s】[%s]", spu.getId(), e.getMessage()));
        }
        return imageUrlList;
    }

    @Override
    public List<File> getImageFileList(SpuItem spu, boolean needDownload) 
    {
        ImageTypeEnum imageTypeEnum = super.getImageTypeEnum();
        List<File> imageFileList = MCImageUtils.getImageFileListByType(imageRootDir, spu, imageTypeEnum);
        
        // Downloads only when the folder is empty and needDownload is true; existing files are
        // reused as they are.
        if(super.needDownloadFile(imageFileList, needDownload))
        {
            if (StringUtils.isNotBlank(spu.getOrgFirstImage())){
                try 
                {
                    File orgFile = MCImageUtils.downloadSpuFirstImage(imageRootDir, spu);                    
                    // Reads SQUARE_IMAGE_MODE for the SPU's source, passing EXT as the fallback
                    // value.
                    String squareImageMode = dicService.getString(spu.getSource(), "SQUARE_IMAGE_MODE", "EXT" );
                    MCImageUtils.convertFile(orgFile, squareImageMode, imageRootDir, spu, imageTypeEnum);                    
                    // The folder is listed again so that the returned list holds the files the
                    // conversion wrote.
                    imageFileList = MCImageUtils.getImageFileListByType(imageRootDir, spu, imageTypeEnum);
                } catch (Exception e) 
                {
                    throw new SpuSyncException(String.format
                        ("同步时B类型图片异常, 【SPU ID:%s】[%s]", spu.getId(), e.getMessage()));
                }
            }else {
                throw new SpuSyncException(String.format("同步时B类型图片异常, 无A类型图片【SPU ID:%s】", spu.getId()));
            }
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
        // Keeps the uploaded extension only if it is one of this type's accepted extensions;
        // transferTo then replaces any file of the same SPU-derived name.
        String extension = getImageExtension(originalFilename);
        String fileName = MCImageUtils.getFileName(spu, extension);
        File decImage = new File(serverPath, fileName);
        imgFile.transferTo(decImage);
        return true;
    }

}
