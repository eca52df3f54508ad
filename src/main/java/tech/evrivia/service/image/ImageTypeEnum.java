package tech.evrivia.service.image;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import tech.evrivia.constant.ImageConstant;

/**
 * 
 * 功能：图片类型枚举
 */
public enum ImageTypeEnum {
	/**
	 * Arguments are code, folder, extensions, fileSize, title and description. A and O carry no
	 * folder and a null extension array.
	 */
	A("A", "", null, 0, "首图-官网URL(A)", ""),
	B("B", "orgJpgImage", new String[] { "JPG" ,"jpg"}, 1500, "首图-JPG方图(B)", ""),
	F("F", "orgJpgImageOrg", new String[] { "JPG" ,"jpg"}, 0, "首图-JPG首图原图(F)", ""),
	C("C", "firstImage", new String[] { "PNG" ,"png"}, 0, "首图-透明图-原图(C)", ""),
	D("D", ImageConstant.IMAGE_FIRST_800_PNG, new String[] { "PNG" ,"png"}, 800, "首图-透明图-800PNG(D)", ""),
	E("E", ImageConstant.IMAGE_FIRST_1500_PNG, new String[] { "PNG" ,"png"}, 1500, "首图-透明图-1500PNG(E)", ""),
	O("O", "", null, 0, "详细图片-官网URL(O)", ""),
	/**
	 * P passes its fileSize of 1500 to MCImageUtils.downloadServerImages when it downloads.
	 */
	P("P", "server", new String[] { "JPG" ,"jpg"}, 1500, "详细图-方图(P)", ""), 
	Q("Q", "orgServerJpgImage", new String[] { "JPG" ,"jpg"}, 0, "详细图-原图(Q)", ""),
	SP("SP", "real", new String[] { "JPG" ,"jpg"}, 0, "实拍图(SP)", "");

	/** 枚举类型编码 */
	private String code;

	/** 图片文件根目录 */
	private String folder;

	/** 枚举类型名称 */
	private String title;

	/** 枚举类型描述 */
	private String description;

	/** 枚举对应的处理组件 */
	private ImageComponent imageComponent;

	/** 图片对应的扩展名 */
	private String[] imageExtends;

	/** 图片文件大小 */
	private int fileSize;

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the folder
	 */
	public String getFolder() {
		return folder;
	}

	/**
	 * @param folder
	 *            the folder to set
	 */
	public void setFolder(String folder) {
		this.folder = folder;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the imageComponent
	 */
	public ImageComponent getImageComponent() {
		// Stays null until ImageTypeEnumInjector has called setImageComponent.
		return imageComponent;
	}

	/**
	 * @param imageComponent
	 *            the imageComponent to set
	 */
	public void setImageComponent(ImageComponent imageComponent) {
		// Enum constants are single shared instances, so this and the other setters change the
		// value for every caller in the JVM.
		this.imageComponent = imageComponent;
	}

	/**
	 * @return the imageExtends
	 */
	public String[] getImageExtends() {
		return imageExtends;
	}

	/**
	 * @param imageExtends
	 *            the imageExtends to set
	 */
	public void setImageExtends(String[] imageExtends) {
		this.imageExtends = imageExtends;
	}

	/**
	 * @return the fileSize
	 */
	public int getFileSize() {
		return fileSize;
	}

	/**
	 * @param fileSize
	 *            the fileSize to set
	 */
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * @param code
	 *            类型编码
	 * @param folder
	 *            图片文件目录
	 *
	 * @param imageExtends
	 *            图片扩展名列表
	 * @param fileSize
	 *            图片文件尺寸
	 * @param title
	 *            标题
	 * @param description
	 *            描述
	 */
	private ImageTypeEnum(String code, String folder, String[] imageExtends, int fileSize, String title,
			String description) {
		this.code = code;
		this.folder = folder;
		this.title = title;
		this.description = description;
		this.imageExtends = imageExtends;
		this.fileSize = fileSize;
	}

	/**
	 * 根据编码获取枚举，未匹配时返回Q
	 *
	 * @param code
	 *            类型编码
	 * @return 图片类型枚举
	 */
	public static ImageTypeEnum getImageTypeEnum(String code) {
		// Search follows declaration order. If two codes ever matched, the earlier constant would
		// win.
		for (ImageTypeEnum imageTypeEnum : ImageTypeEnum.values()) {
			if (StringUtils.equalsIgnoreCase(imageTypeEnum.getCode(), code)) {
				return imageTypeEnum;
			}
		}

		// A null code also ends here, because no constant has a null code.
		return ImageTypeEnum.Q;
	}

	/**
	 * 初始化枚举处理组件
	 * 
	 */
	@Component
	public static class ImageTypeEnumInjector {
		@Autowired
		private ImageFactory imageFactory;

		/**
		 * Runs once, after imageFactory is injected. Every constant must be listed, or its
		 * component stays null and expression lookups fail on it.
		 */
		@PostConstruct
		public void postConstruct() {
			setImageTypeComponent(ImageTypeEnum.A);
			setImageTypeComponent(ImageTypeEnum.B);
			setImageTypeComponent(ImageTypeEnum.F);
			setImageTypeComponent(ImageTypeEnum.C);
			setImageTypeComponent(ImageTypeEnum.D);
			setImageTypeComponent(ImageTypeEnum.E);
			setImageTypeComponent(ImageTypeEnum.O);
			setImageTypeComponent(ImageTypeEnum.P);
			setImageTypeComponent(ImageTypeEnum.Q);
			setImageTypeComponent(ImageTypeEnum.SP);
		}

		private void setImageTypeComponent(ImageTypeEnum imageTypeEnum) {
			// A new constant also needs a case in ImageFactory.makeImageComponent, or it receives
			// the O decorator.
			imageTypeEnum.setImageComponent(imageFactory.makeImageComponent(imageTypeEnum));
		}
	}
}
