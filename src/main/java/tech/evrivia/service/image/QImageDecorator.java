/*
 * Provides original-size detail images (type Q) as local files under imageRootDir, in the same way
 * as P. getImageFileList lists existing Q files and may fetch server images first, and
 * getImageUrlList maps that list to URLs under imageRootUrl.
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

/**
 * 
 * @description: 详细图-原图(Q)
 */
@Component
public class QImageDecorator extends BaseImageComponent {

	private static final String IMAGE_CODE = "Q";

	@Override
	public List<String> getImageUrlList(SpuItem spu, boolean needDownload) {
		List<File> imageFileList = getImageFileList(spu, needDownload);
		// No files, even after a possible download, is treated as an error instead of an empty
		// result.
		if (imageFileList == null || imageFileList.size() == 0) {
			throw new SpuSyncException(String.format("同步时Q类型图片异常, 无O类型图片【SPU ID:%s】", spu.getId()));
		}

		ImageTypeEnum imageTypeEnum = super.getImageTypeEnum();
		List<String> imageUrlList = new ArrayList<String>();

		try {
			// All exceptions from the mapping, checked or unchecked, are wrapped with the SPU id
			// and the cause's message.
			imageUrlList = MCImageUtils.getImageUrlListByFileList(imageFileList, imageRootUrl, spu, imageTypeEnum);
		} catch (Exception e) {
			throw new SpuSyncException(String.format("同步时Q类型图片异常, 【SPU ID:%s】[%s]", spu.getId(), e.getMessage()));
		}
		return imageUrlList;
	}

	@Override
	public String getImageTypeEnumCode() {
		return IMAGE_CODE;
	}

	@Override
	public List<File> getImageFileList(SpuItem spu, boolean needDownload) {
		ImageTypeEnum imageTypeEnum = super.getImageTypeEnum();
		List<File> imageFileList = MCImageUtils.getImageFileListByType(imageRootDir, spu, imageTypeEnum);
		// Whether to fetch is decided by the base class from the current list and the flag.
		if (super.needDownloadFile(imageFileList, needDownload)) {
			if (!StringUtils.isNotBlank(spu.getSpuImageArr())) {
				throw new SpuSyncException(String.format("同步时Q类型图片异常, 无O类型图片【SPU ID:%s】", spu.getId()));
			}
			// Unlike P, the mode is fixed to "EXT" rather than read from DicService, and the size
			// passed is the enum's 0.
			MCImageUtils.downloadServerImages(spu, imageRootDir, true, imageTypeEnum.getFileSize(), true, "EXT");
			// Listed again so the result includes files just downloaded.
			imageFileList = MCImageUtils.getImageFileListByType(imageRootDir, spu, imageTypeEnum);
		}
		return imageFileList;
	}

	@Override
	public boolean uploadFile(SpuItem spu, MultipartFile imgFile) throws IllegalStateException, IOException {
		ImageTypeEnum imageTypeEnum = super.getImageTypeEnum();
		// Uploads land in the SPU's directory for the "orgServerJpgImage" folder.
		String serverPath = MCImageUtils.getSpuServerImagePathByFolder(imageRootDir, spu, imageTypeEnum.getFolder());
		String fileName = imgFile.getOriginalFilename();
		// keep only the base name so the upload stays inside serverPath
		File decImage = new File(serverPath, new File(fileName).getName());
		imgFile.transferTo(decImage);
		return true;
	}
}
