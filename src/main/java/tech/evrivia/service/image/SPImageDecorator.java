/*
 * Exposes real-shot images (type SP) read from local files under imageRootDir. Unlike P and Q it
 * never fetches anything, so the files must already be present, for instance through uploadFile.
 */
package tech.evrivia.service.image;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

import tech.evrivia.exception.SpuSyncException;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.util.MCImageUtils;

/**
 * 
 * @description: 实拍图(SP)
 */
@Component
public class SPImageDecorator extends BaseImageComponent {

	private static final String IMAGE_CODE = "SP";

	@Override
	public List<String> getImageUrlList(SpuItem spu, boolean needDownload) {
		// There is no empty check here, so an SPU without SP files is not rejected at this step;
		// whatever the mapping returns is passed on.
		List<File> imageFileList = getImageFileList(spu, needDownload);

		ImageTypeEnum imageTypeEnum = super.getImageTypeEnum();
		List<String> imageUrlList = new ArrayList<String>();

		try {
			imageUrlList = MCImageUtils.getImageUrlListByFileList(imageFileList, imageRootUrl, spu, imageTypeEnum);
		} catch (IOException e) {
			throw new SpuSyncException(String.format("同步时SP类型图片异常, 【SPU ID:%s】[%s]", spu.getId(), e.getMessage()));
		}
		return imageUrlList;
	}

	/**
	 * needDownload is ignored; the result is just the current listing for this type.
	 */
	@Override
	public List<File> getImageFileList(SpuItem spu, boolean needDownload) {
		ImageTypeEnum imageTypeEnum = super.getImageTypeEnum();
		List<File> imageFileList = MCImageUtils.getImageFileListByType(imageRootDir, spu, imageTypeEnum);
		return imageFileList;
	}

	@Override
	public String getImageTypeEnumCode() {
		return IMAGE_CODE;
	}

	@Override
	public boolean uploadFile(SpuItem spu, MultipartFile imgFile) throws IllegalStateException, IOException {
		ImageTypeEnum imageTypeEnum = super.getImageTypeEnum();
		// Uploads go to the SPU's directory for the "real" folder.
		String serverPath = MCImageUtils.getSpuServerImagePathByFolder(imageRootDir, spu, imageTypeEnum.getFolder());
		String fileName = imgFile.getOriginalFilename();
		// keep only the base name so the upload stays inside serverPath
		File decImage = new File(serverPath, new File(fileName).getName());
		imgFile.transferTo(decImage);
		return true;
	}
}
