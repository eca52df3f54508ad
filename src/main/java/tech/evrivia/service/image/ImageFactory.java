/*
 * Resolves which image kinds a SPU uses on a platform and collects their results. At startup
 * ImageTypeEnum.ImageTypeEnumInjector asks makeImageComponent for the bean matching each enum
 * constant and stores it on that constant. getSpuImages and getSpuImageFileList then read a
 * configured expression from DicService and pick the section for the requested type. They ask each
 * listed constant's stored component for URLs or files, in order. The injector must have run
 * first, since a constant's component stays null until it is set, and an empty combined result
 * raises SpuSyncException.
 */
package tech.evrivia.service.image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

import tech.evrivia.exception.SpuSyncException;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.standard.service.DicService;

/**
 * 
 * @description: 图片处理组件生成工厂
 */
@Component
public class ImageFactory {
	/**
	 * Section index passed as type: 0 picks the first "||" section of the expression, DETIAL_IMAGE
	 * (1) the second.
	 */
	public static int MIAN_IMAGE = 0;

	public static int DETIAL_IMAGE = 1;

	@Resource
	protected DicService dicService;

	@Resource
	private AImageDecorator aImageDecorator;

	@Resource
	private BImageDecorator bImageDecorator;

	@Resource
	private CImageDecorator cImageDecorator;

	@Resource
	private DImageDecorator dImageDecorator;

	@Resource
	private EImageDecorator eImageDecorator;

	@Resource
	private FImageDecorator fImageDecorator;

	@Resource
	private OImageDecorator oImageDecorator;

	@Resource
	private PImageDecorator pImageDecorator;

	@Resource
	private QImageDecorator qImageDecorator;

	@Resource
	private SPImageDecorator spImageDecorator;

	/**
	 * Each of the ten constants maps to its own injected bean; the default branch returns O's
	 * bean.
	 */
	public ImageComponent makeImageComponent(ImageTypeEnum imageType) {
		ImageComponent imageComponent = null;

		switch (imageType) {
		case A:
			imageComponent = aImageDecorator;
			break;
		case B:
			imageComponent = bImageDecorator;
			break;
		case F:
			imageComponent = fImageDecorator;
			break;
		case C:
			imageComponent = cImageDecorator;
			break;
		case D:
			imageComponent = dImageDecorator;
			break;
		case E:
			imageComponent = eImageDecorator;
			break;
		case O:
			imageComponent = oImageDecorator;
			break;
		case P:
			imageComponent = pImageDecorator;
			break;
		case Q:
			imageComponent = qImageDecorator;
			break;
		case SP:
			imageComponent = spImageDecorator;
			break;
		default:
			imageComponent = oImageDecorator;
			break;
		}
		return imageComponent;
	}

	/**
	 * 获取SPU图片集合
	 *
	 * @param spu
	 *            spu对象
	 * @param platformName
	 *            平台名称，如京东
	 * @param type
	 *            图片类型，主图 or 详情
	 * @param needDownload
	 *            是否需要下载图片
	 *
	 * @return 图片URL列表
	 */
	public List<String> getSpuImages(SpuItem spu, String platformName, int type, boolean needDownload) {
		// Example with the built-in default "A||A->O": type 0 yields "A" and type 1 yields "A->O".
		// A type of 2 or more is beyond the two sections, so section 0 ("A") is used.
		String imageExpressions = getImageExpression(spu, platformName);
		String[] imageExpressionArray = imageExpressions.split("\\|\\|");

		String imageExpression = imageExpressionArray[0];
		if (imageExpressionArray.length > type) {
			imageExpression = imageExpressionArray[type];
		}

		// Empty here means every listed component returned null or nothing; that is an error, not
		// an empty result.
		List<String> imageUrls = getImageUrlList(imageExpression, spu, needDownload);
		if (imageUrls.size() <= 0)
			throw new SpuSyncException(String.format("同步图片异常 图片列表为空【SPU ID:%s】", spu.getId()));

		return imageUrls;
	}

	/**
	 * 获取SPU图片文件集合
	 *
	 * @param spu
	 *            spu对象
	 * @param platformName
	 *            平台名称，如京东
	 * @param type
	 *            图片类型，主图 or 详情
	 * @param needDownload
	 *            是否需要下载图片
	 *
	 * @return 图片文件列表
	 */
	public List<File> getSpuImageFileList(SpuItem spu, String platformName, int type, boolean needDownload) {
		// Same section selection as getSpuImages, but the components are asked for local files
		// instead of URLs.
		String imageExpressions = getImageExpression(spu, platformName);
		String[] imageExpressionArray = imageExpressions.split("\\|\\|");

		String imageExpression = imageExpressionArray[0];
		 if(imageExpressionArray.length > type){
			 imageExpression = imageExpressionArray[type];
		 }

		List<File> imageFiles = getImageFileList(imageExpression, spu, needDownload);
		if (imageFiles.size() <= 0)
			throw new SpuSyncException(String.format("同步图片异常 图片列表为空【SPU ID:%s】", spu.getId()));

		return imageFiles;
	}

	/**
	 * 获取SPU图片方式表达式
	 */
	private String getImageExpression(SpuItem spu, String platformName) {
		// Source must be non-null; spaces become underscores and letters upper case, so a source
		// "ab cd" looks up key "IMAGE_CONFIG_AB_CD".
		String source = spu.getSource();
		source = source.replace(" ", "_");
		source = source.toUpperCase();
		// Lookup falls back in four steps until a non-blank value is found: platform with the
		// source key, platform with IMAGE_CONFIG_ALL, the "所有" group with the source key, then
		// "所有" with IMAGE_CONFIG_ALL.
		String imageExpression = this.dicService.getString(platformName, "IMAGE_CONFIG_" + source, "");
		if (StringUtils.isBlank(imageExpression)) {
			imageExpression = this.dicService.getString(platformName, "IMAGE_CONFIG_ALL", "");
			if (StringUtils.isBlank(imageExpression)) {
				imageExpression = this.dicService.getString("所有", "IMAGE_CONFIG_" + source, "");
				if (StringUtils.isBlank(imageExpression)) {
					imageExpression = this.dicService.getString("所有", "IMAGE_CONFIG_ALL", "");
					if (StringUtils.isBlank(imageExpression)) {
						// With no configuration at all, one platform name gets "D||D" and every
						// other platform gets "A||A->O".
						if (StringUtils.equals("京东", platformName))
							imageExpression = "D||D";
						else {
							imageExpression = "A||A->O";
						}
					}
				}
			}
		}
		return imageExpression;
	}

	/**
	 * 根据图片获取表达式，获取图片URL列表
	 *
	 * @param expression
	 *            图片获取表达式，支持多表达式结合
	 * @return 商品图片URL列表
	 */
	private List<String> getImageUrlList(String expression, SpuItem spu, boolean needDownload) {
		List<String> imageList = new ArrayList<String>();

		// Codes joined by "->" are resolved left to right and their URLs appended in that order,
		// so "A->O" gives A's URLs followed by O's.
		List<String> expressionList = Arrays.asList(expression.split("->"));
		for (String item : expressionList) {
			// Matching is case-insensitive but otherwise exact, so any unmatched code, including
			// one with stray spaces such as " O", resolves to Q.
			ImageTypeEnum imageType = ImageTypeEnum.getImageTypeEnum(item);
			ImageComponent imageComponent = imageType.getImageComponent();
			List<String> urlList = imageComponent.getImageUrlList(spu, needDownload);
			// A null list from a component counts as empty rather than failing addAll.
			if (urlList == null)
				urlList = new ArrayList<String>();
			imageList.addAll(urlList);
		}

		return imageList;
	}

	/**
	 * 根据图片获取表达式，获取图片文件列表
	 *
	 * @param expression
	 *            图片获取表达式，支持多表达式结合
	 * @return 商品图片文件列表
	 */
	private List<File> getImageFileList(String expression, SpuItem spu, boolean needDownload) {
		List<File> imageList = new ArrayList<File>();

		// File lists follow the same left-to-right concatenation; a component with no local files,
		// such as O, contributes an empty list.
		List<String> expressionList = Arrays.asList(expression.split("->"));
		for (String item : expressionList) {
			ImageTypeEnum imageType = ImageTypeEnum.getImageTypeEnum(item);
			ImageComponent imageComponent = imageType.getImageComponent();
			List<File> fileList = imageComponent.getImageFileList(spu, needDownload);
			if (fileList == null)
				fileList = new ArrayList<File>();

			imageList.addAll(fileList);
		}

		return imageList;
	}
}
