/*
 * Keeps per-product image files under a directory tree of root/BRAND/first two MPN
 * characters/MPN[/folder], and maps those files to URLs under a web context root. The path helpers
 * create directories as a side effect, so later listing and writing steps find them in place.
 * Download methods fetch remote images through ImageUtils and write them to disk. The convert
 * methods resize or square local files into the folder named by an ImageTypeEnum. Product image
 * URLs come from the pipe-separated list on the SpuItem, and the root folder counts as complete
 * once it holds six files or one file per URL.
 */
package tech.evrivia.util;

import io.github.robertograham.encodeuricomponent.encoder.Encoder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

import tech.evrivia.service.image.ImageTypeEnum;
import tech.evrivia.standard.model.SpuItem;

/**
 * <pre>
 * 1.将图片转换为正方形 2.生成检索图、详细图 3.生成pngImageUrl
 * 
 * </pre>
 */
public class MCImageUtils {
	/**
	 * Lists the files in a fixed local folder whose extensions match image type "D", then prints
	 * how many there are.
	 */
	public static void main(String args[]) {
		ImageTypeEnum imageTypeEnum = ImageTypeEnum.getImageTypeEnum("D");
		Collection<File> imageFileList = FileUtils.listFiles(
				new File("C:\\temp\\appfile\\images\\GUCCI\\42\\429445 K2LH0 9767\\firstImage"),
				imageTypeEnum.getImageExtends(), false);
		System.out.println(imageFileList.stream().collect(Collectors.toList()).size());
	}


	/**
	 * The listing is not recursive. A missing folder is created first, so the result is an empty
	 * list rather than an error.
	 */
	public static final List<File> getImageFileListByType(String imageRootPath, SpuItem spu, ImageTypeEnum imageTypeEnum) {
		String spuImagePath = getSpuServerImagePathByFolder(imageRootPath, spu, imageTypeEnum.getFolder());
		File spuImagePathDir = new File(spuImagePath);
		if (!spuImagePathDir.exists()) {
			spuImagePathDir.mkdirs();
		}
		Collection<File> imageFileList = FileUtils.listFiles(spuImagePathDir, imageTypeEnum.getImageExtends(), false);
		return imageFileList.stream().collect(Collectors.toList());
	}

	/**
	 * 获取服务器上图片存放的绝对路径, type 为图片类型，分为
	 * <ul>
	 * <li>orgJpgImage</li>
	 * <li>orgServerJpgImage</li>
	 * <li>ServerImage</li>
	 * <li>firstImage</li>
	 * <li>real</li>
	 * </ul>
	 * 
	 * @param imageRootPath
	 * @param spu
	 * @param folder 为类型
	 * @return etc:
	 *         /staff/serverfile/images/BALENCIAGA/40/400832BSS1V8523/orgServerJpgImage
	 */
	public static final String getSpuServerImagePathByFolder(String imageRootPath, SpuItem spu, String folder) {
		// A blank folder or the literal "server" resolves to the product root itself. Any other
		// value is appended as a subfolder.
		String spuServerImageRootPath = getSpuServerImageRootPath(imageRootPath, spu);
		if (StringUtils.isNotBlank(folder) && !StringUtils.equals("server", folder)) {
			spuServerImageRootPath = spuServerImageRootPath + File.separator + folder;
		}
		File file = new File(spuServerImageRootPath);
		// Creating the directory here lets callers write into the returned path without checking
		// it.
		if (!file.exists()) {
			file.mkdirs();
		}
		return spuServerImageRootPath;
	}

	/**
	 * 获取服务器上图片存放的根绝对路径
	 * 
	 * @param imageRootPath
	 * @param spu
	 * @return etc: /staff/serverfile/images/BALENCIAGA/40/400832BSS1V8523/
	 */
	public static final String getSpuServerImageRootPath(String imageRootPath, SpuItem spu) {
		// For brand "balenciaga" and MPN "400832BSS1V8523" the result is
		// root/BALENCIAGA/40/400832BSS1V8523. An MPN shorter than two characters is used whole as
		// the middle segment.
		String dirPath = imageRootPath + File.separator + StringUtils.upperCase(spu.getBrandName()) + File.separator
				+ StringUtils.substring(spu.getMpn(), 0, 2) + File.separator + spu.getMpn();
		return dirPath;
	}
	
	/**
	 * Acts as a cache in the orgJpgImageOrg folder: the network is hit only when the named file is
	 * absent, and the file is returned either way.
	 */
	public static File downloadSpuFirstImage(String imageRootPath, SpuItem spu) throws IOException {
		String rootDir = MCImageUtils.getSpuServerImagePathByFolder(imageRootPath, spu, "orgJpgImageOrg");
		String filename = getFileName(spu);
		File imageFile = new File(rootDir, filename);
		if (!imageFile.exists()) {			
			String firstImageUrl = ImageUtils.formatImageUrl(spu.getOrgFirstImage());
			downloadImageByUrl(imageFile, firstImageUrl, "jpg");
		}
		return imageFile;
	}

	/**
	 * 根据url下载图片
	 * 
	 * @param descFile  目标文件
	 * @param imageUrl  来源url
	 * @param fileType  文件类型，如jpg、png
	 * @return
	 * @throws IOException
	 */
	public static boolean downloadImageByUrl(File descFile, String imageUrl, String fileType) throws IOException {
		// The output format is chosen from the URL text: any URL containing ".png" is written as
		// PNG, and every other URL as JPG.
		BufferedImage targetImg = ImageUtils.downloadImage(imageUrl);
		if (imageUrl.contains(".png")) {
			return ImageIO.write(targetImg, "png", descFile);
		} else {
			return ImageIO.write(targetImg, "jpg", descFile);
		}
	}

	public static final String getFileName(SpuItem spu) {
		return getFileName(spu, "jpg");
	}

	/**
	 * 返回jpg的图片文件名 etc: ACNE STUDIOS-----AC0075.jpg
	 * 
	 * @param spu
	 * @return
	 */
	public static final String getFileName(SpuItem spu, String extension) {
		
		// Spaces become "---" and the separator is "-----". For example, brand "acne studios" with
		// MPN "AC0075" gives "ACNE---STUDIOS-----AC0075.jpg".
		String brandName = spu.getBrandName().toUpperCase();
		brandName = brandName.replaceAll(" ", "---");
		String mpn = spu.getMpn();
		mpn = mpn.replaceAll(" ", "---");
		String filename = brandName + "-----" + mpn + "." + extension;
		return filename;
	}

	/**
	 * @param orgFile   需要转换的图片文件
	 * @param imageRootPath :
	 * @param spu
	 * @throws IOException
	 */
	public static final boolean convertFile(File orgFile, String squareImageMode, String imageRootPath, SpuItem spu, ImageTypeEnum imageTypeEnum)
			throws IOException {
		// The squared image takes the ImageTypeEnum file size. It is written as JPG under the
		// product file name, replacing any earlier output. The result is false when ImageIO finds
		// no JPG writer.
		BufferedImage targetImg = ImageUtils.imageToSquare(orgFile, squareImageMode, imageTypeEnum.getFileSize());
		String filename = getFileName(spu);
		String rootDir = getSpuServerImagePathByFolder(imageRootPath, spu, imageTypeEnum.getFolder());
		File srcFile = new File(rootDir, filename);
		return ImageIO.write(targetImg, "jpg", srcFile);
	}

	/**
	 * 根据本地路径获取相应的URL
	 * 
	 * @param imageFileList
	 * @return
	 * @throws IOException
	 */
	public static final List<String> getImageUrlListByFileList(List<File> imageFileList, String imageContextRoot, SpuItem spu, ImageTypeEnum imageTypeEnum)
			throws IOException {
		// Keeps the order of the input. An entry is null wherever getImageUrlByType could not
		// encode a segment.
		List<String> imageUrlList = new ArrayList<String>();
		for (File file : imageFileList) {
			String url = getImageUrlByType(imageContextRoot, file, spu, imageTypeEnum.getFolder());
			imageUrlList.add(url);
		}
		return imageUrlList;
	}

	/**
	 * 获取png图片URL
	 * 
	 * </br>
	 * get format =>
	 * http://203.0.113.10/resource/images/EXAMPLE BRAND/69/698757W1L3C4171/firstImage/EXAMPLE---BRAND-----698757W1L3C4171.png
	 * 
	 * @param localImage 本地路径
	 * @param spu
	 * @return eg:
	 *         http://203.0.113.10/resource/images/EXAMPLE%20BRAND/69/698757W1L3C4171/firstImage/EXAMPLE---BRAND-----698757W1L3C4171.png
	 */
	public static String getImageUrlByType(final String imageContextRoot, File localImage, SpuItem spu, String folder) {
		String filename = localImage.getName();
		String url;
		try {
			// The folder rule matches getSpuServerImagePathByFolder, so URLs mirror the disk
			// layout. The brand, MPN prefix and MPN are percent-encoded; the folder and file name
			// are inserted as they are.
			if (StringUtils.isNotBlank(folder) && !StringUtils.equals("server", folder)) {
				url = String.format("%s/%s/%s/%s/%s/%s",
						// e.g: ikjfd/BOTTEGA VENETA/41/@#$@#$@#XCV
						imageContextRoot,
						Encoder.encodeUriComponent(spu.getBrandName()),
						Encoder.encodeUriComponent(StringUtils.substring(spu.getMpn(), 0, 2)),
						Encoder.encodeUriComponent(spu.getMpn()),
						folder,
						filename);
			} else {
				url = String.format("%s/%s/%s/%s/%s", 
						imageContextRoot,
						Encoder.encodeUriComponent(spu.getBrandName()),
						Encoder.encodeUriComponent(StringUtils.substring(spu.getMpn(), 0, 2)),
						Encoder.encodeUriComponent(spu.getMpn()),
						filename);
			}
			return url;
		} catch (URISyntaxException e) {
			// skip
		}
		// Reached only when encoding throws URISyntaxException, so callers must handle a null URL.
		return null;
	}

	/**
	 * 将获取的pgn转换成固定尺寸大小，命名规则： 尺寸 X 尺寸 _ 原文件名
	 * 
	 * @param orgPngImageList 本地路径
	 * @return
	 */
	public static final List<File> converPngImage(List<File> orgPngImageList, String imageRootPath, SpuItem spu, ImageTypeEnum imageTypeEnum) {
		// Each source file is converted on its own, in list order, at the enum size into the enum
		// folder.
		List<File> convertImageFileList = new ArrayList<File>();
		for (File file : orgPngImageList) {
			File convertFile = converPngImage(file, imageRootPath, spu, imageTypeEnum.getFileSize(), imageTypeEnum.getFolder());
			convertImageFileList.add(convertFile);
		}
		return convertImageFileList;
	}

	private static final File converPngImage(File srcFile, String imageRootPath, SpuItem spu, int size,
			String folder) {
		String fileName = srcFile.getName();
		// For a size of 600, "a.png" becomes "600X600_a.png". This name is only used to find and
		// delete earlier output; the returned File is whatever ImageUtils.imageToStandard
		// produces.
		String fileNameSize = size + "X" + size + "_" + fileName;
		String distImageFilePath = getSpuServerImagePathByFolder(imageRootPath, spu, folder);
		File distImageFile = new File(distImageFilePath, fileNameSize);
		// Deleting first forces the image to be regenerated on every call instead of reusing an
		// existing one.
		if (distImageFile.exists()) {
			distImageFile.delete();
		}
		if (!distImageFile.exists()) {
			File distImageFileParent = new File(distImageFilePath);
			if (!distImageFileParent.exists()) {
				distImageFileParent.mkdirs();
			}
			distImageFile = ImageUtils.imageToStandard(srcFile.getAbsolutePath(), distImageFilePath, size);
		}
		return distImageFile;
	}

	/**
	 * 根据本地所放文件，获得余响应的 firstPngImageUrl
	 * 
	 * @param imageRootPath
	 * @param imageContextRoot
	 * @param spu
	 * @return
	 */
	public static final String getPngImageUrl(String imageRootPath, String imageContextRoot, SpuItem spu) {
		String url = null;
		String spuImagePath = getSpuServerImagePathByFolder(imageRootPath, spu, "firstImage");
		File spuImagePathDir = new File(spuImagePath);
		if (!spuImagePathDir.exists()) {
			spuImagePathDir.mkdirs();
		}
		// FileUtils does not define the listing order, so with several PNGs the chosen one is
		// whichever the iterator yields first. The result is null when there are none.
		Collection<File> firstImageFileList = FileUtils.listFiles(spuImagePathDir, new String[] { "png" }, false);
		if (firstImageFileList.size() > 0) {
			url = getImageUrlByType(imageContextRoot, firstImageFileList.iterator().next(), spu, "firstImage");
		}
		return url;
	}

	/**
	 * 将图片下载到本地
	 * 
	 * @param spu
	 * @param imageRootDir
	 */
	public static void downloadServerImages(final SpuItem spu, String imageRootDir, boolean forced, int size, boolean converP, String squareImageMode) {
		// Unless forced, the method stops early when the product root already looks complete.
		if (!forced) {
			if (isAllImageDownload(spu, imageRootDir, "")) {
				return;
			}
		}

		String dirPath = getSpuServerImagePathByFolder(imageRootDir, spu, "");
		String dirOrgImagePath = getSpuServerImagePathByFolder(imageRootDir, spu, "orgServerJpgImage");
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File dirOrgImage = new File(dirOrgImagePath);
		if (!dirOrgImage.exists()) {
			dirOrgImage.mkdirs();
		}
		// The working list holds at most six images, named 000.jpg to 005.jpg by their position.
		// The original goes to orgServerJpgImage. The square copy goes to the product root only
		// when size is non-zero and converP is set.
		List<String> imgList = new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
			{
				addAll(formatSpuImageUrls(spu));
			}
		};
		for (int i = 0; i < imgList.size(); i++) {
			if (i >= 6) {
				break;
			}
			String imgUrl = imgList.get(i);
			try {
				String filename = StringUtils.leftPad(String.valueOf(i), 3, '0') + ".jpg";
				BufferedImage targetImg = ImageUtils.downloadImage(imgUrl);
				File orgServerImage = new File(dirOrgImagePath, filename);
				ImageIO.write(targetImg, "jpg", orgServerImage);

				if (size != 0 && converP) {
					// The one-second pause comes before the second fetch of the same URL, because
					// the square copy is built from the URL again, not from the saved original.
					Thread.sleep(1000);
					targetImg = ImageUtils.imageToSquare(imgUrl, squareImageMode, size);
					ImageIO.write(targetImg, "jpg", new File(dirPath, filename));
				}

			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops the whole loop. Any other failure skips
				// just that image and moves on.
				Thread.currentThread().interrupt();
				break;
			} catch (Exception e) {
				continue;
			}
		}

	}

	private static boolean isAllImageDownload(final SpuItem spu, String imageRootDir, String type) {
		// 判断本地文件个数是否不少于6个或spuImageUrls数
		String dirPath = getSpuServerImagePathByFolder(imageRootDir, spu, type);
		File dir = new File(dirPath);
		if (dir.exists()) {
			long imageCount = Arrays.asList(dir.listFiles()).stream().filter(f -> f.isFile()).count();
			if (imageCount >= 6 || imageCount >= formatSpuImageUrls(spu).size()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * parse image urls from spu
	 * 
	 * @param spu
	 * @return
	 */
	public static List<String> formatSpuImageUrls(final SpuItem spu) {
		if (StringUtils.isNotEmpty(spu.getSpuImageArr())) {
			// Control and format characters are removed, and StringUtils.split drops empty tokens
			// between '|'. Duplicates are removed before and again after formatting, because two
			// raw URLs may format to the same value. For example, "a||b|a" yields the formatted a
			// and b.
			return Arrays
					.asList(StringUtils.split(spu.getSpuImageArr().replaceAll("\\p{C}", ""), '|'))
					.stream()
					.distinct()
					.map(url -> ImageUtils.formatImageUrl(url))
					.filter(s -> StringUtils.isNotEmpty(s))
					.distinct()
					.collect(Collectors.toList());
		}
		return Collections.emptyList();
	}
}
