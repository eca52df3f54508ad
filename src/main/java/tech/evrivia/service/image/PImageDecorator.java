/*
 * Provides square detail images (type P) kept as local files under imageRootDir. getImageFileList
 * lists the SPU's P files and, when needDownloadFile says so, fetches server images at the enum's
 * size (1500) before listing again. getImageUrlList builds on that list and turns each file into a
 * URL under imageRootUrl.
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
 * @description: 详细图-方图(P)
 */
@Component
public class PImageDecorator extends BaseImageComponent {

	private static final String IMAGE_CODE = "P";

	@Override
	public List<String> getImageUrlList(SpuItem spu, boolean needDownload) {
		List<File> imageFileList = getImageFileList(spu, needDownload);
		// An empty list after the download step is an error, so ImageFactory never receives an
		// empty P contribution.
		if (imageFileList == null || imageFileList.size() == 0) {
			throw new SpuSyncException(String.format("同步时P类型图片异常, 无O类型图片【SPU ID:%s】", spu.getId()));
		}
		ImageTypeEnum imageTypeEnum = super.getImageTypeEnum();
		List<String> imageUrlList = new ArrayList<String>();

		try {
			// Any exception while mapping files to URLs is rethrown as SpuSyncException carrying
			// the SPU id and the cause's message.
			imageUrlList = MCImageUtils.getImageUrlListByFileList(imageFileList, imageRootUrl, spu, imageTypeEnum);
		} catch (Exception e) {
			throw new SpuSyncException(String.format("同步时P类型图片异常, 【SPU ID:%s】[%s]", spu.getId(), e.getMessage()));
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
		if (super.needDownloadFile(imageFileList, needDownload)) {
			// A blank spuImageArr leaves nothing to fetch from, so the call fails before
			// downloading.
			if (!StringUtils.isNotBlank(spu.getSpuImageArr())) {
				throw new SpuSyncException(String.format("同步时P类型图片异常, 无O类型图片【SPU ID:%s】", spu.getId()));
			}
			// Mode is configured per SPU source, defaulting to "EXT"; the listing after the
			// download picks up the newly written files.
			String squareImageMode = dicService.getString(spu.getSource(), "SQUARE_IMAGE_MODE", "EXT");
			MCImageUtils.downloadServerImages(spu, imageRootDir, true, imageTypeEnum.getFileSize(), true,
					squareImageMode);
			imageFileList = MCImageUtils.getImageFileListByType(imageRootDir, spu, imageTypeEnum);
		}
		return imageFileList;
	}

	@Override
	public boolean uploadFile(SpuItem spu, MultipartFile imgFile) throws IllegalStateException, IOException {
		ImageTypeEnum imageTypeEnum = super.getImageTypeEnum();
		// The target directory is derived from the SPU and this type's folder ("server").
		String serverPath = MCImageUtils.getSpuServerImagePathByFolder(imageRootDir, spu, imageTypeEnum.getFolder());
		String fileName = imgFile.getOriginalFilename();
		// keep only the base name so the upload stays inside serverPath
		File decImage = new File(serverPath, new File(fileName).getName());
		imgFile.transferTo(decImage);
		return true;
	}
}
