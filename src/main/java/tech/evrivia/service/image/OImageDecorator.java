/*
 * Supplies detail images of type O straight from the SPU's own image data via MCImageUtils, with
 * no local files involved.
 */
package tech.evrivia.service.image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.util.MCImageUtils;

/**
 * 
 * @description: 详细图片-官网URL(O)
 */
@Component
public class OImageDecorator extends BaseImageComponent {
	private static final String IMAGE_CODE = "O";

	/**
	 * needDownload is ignored; the formatted URLs are copied into a new list on each call.
	 */
	@Override
	public List<String> getImageUrlList(SpuItem spu, boolean needDownload) {
		List<String> imageList = new ArrayList<String>();
		imageList.addAll(MCImageUtils.formatSpuImageUrls(spu));
		return imageList;
	}

	@Override
	public String getImageTypeEnumCode() {
		return IMAGE_CODE;
	}

	/**
	 * Always an empty list, so O adds nothing when ImageFactory collects files.
	 */
	@Override
	public List<File> getImageFileList(SpuItem spu, boolean needDownload) {
		return new ArrayList<File>();
	}

}
