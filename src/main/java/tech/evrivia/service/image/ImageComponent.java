/*
 * Defines one kind of SPU image: its ImageTypeEnum code, its image URLs or local files (optionally
 * fetched first when needDownload is set), and storing an uploaded file.
 */
package tech.evrivia.service.image;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

import tech.evrivia.standard.model.SpuItem;

/**
 * 
 * @description: 图片处理组件
 */
public interface ImageComponent {
	String getImageTypeEnumCode();

	List<String> getImageUrlList(SpuItem spu, boolean needDownload);
	
	List<File> getImageFileList(SpuItem spu, boolean needDownload);
	
	boolean uploadFile(SpuItem spu, MultipartFile file) throws IllegalStateException, IOException;
}
