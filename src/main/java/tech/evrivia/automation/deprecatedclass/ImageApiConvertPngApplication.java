package tech.evrivia.automation.deprecatedclass;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tech.evrivia.automation.common.HttpClient4;
import tech.evrivia.automation.image.convert.ImageConvertByLunapicService;
import tech.evrivia.automation.image.http.ImageApiHttp;
import tech.evrivia.automation.image.tool.FirstImagePathUtils;
import tech.evrivia.util.ImageUtils;

/**
 * Each SPU listed by the server has its source JPG downloaded, converted to PNG by the
 * browser-driven service, and its first converted PNG uploaded back.
 */
@Deprecated
public class ImageApiConvertPngApplication {

	private static final Logger log = LoggerFactory.getLogger(ImageApiConvertPngApplication.class);

	private static final String servrUrlRoot = ImageApiHttp.getServerUrlRoot();

	private static final String TYPE = "PNG";
	private static final String url = System.getProperty("lunapic.editor.url",
			"https://www3.lunapic.com/editor/?action=quick-upload");

	public static void main(String[] args) throws Exception {
		// Exactly four arguments are required. Any other count prints usage and exits before
		// contacting the server.
		if (args.length != 4) {
			log.error("the parameter error");
			log.error("0. driverPath ");
			log.error("1. download file path, your local path ");
			log.error("2. headless");
			log.error("3. the source, example: GUCCI");
			return;
		}

		String driverPath = args[0];
		String downloadRootPath = args[1];
		boolean headless = true;
		try {
			// parseBoolean yields true only for "true" in any letter case. Every other value,
			// "yes" included, gives false.
			headless = Boolean.parseBoolean(args[2]);
		} catch (Exception e) {
			headless = false;
		}
		String source = args[3];

		// Upper-casing comes before the request and the local paths, so "gucci" and "GUCCI" share
		// one directory.
		source = source.toUpperCase();
		log.info("the parameter");
		log.info("1. driverPath: " + driverPath);
		log.info("2. imageRootPath: " + downloadRootPath);
		log.info("3. headless:" + headless);
		log.info("4. source:" + source);

		ImageApiConvertPngApplication imageApiConvertPngApplication = new ImageApiConvertPngApplication();
		JSONObject object = imageApiConvertPngApplication.getSpuList(source);

		if (object == null) {
			return;
		}
		JSONArray spuList = object.getJSONArray("spuList");
		log.info("Total SPU count:" + object.getString("spuTotlCount"));
		log.info("Need Download SPU count:" + object.getString("spuCount"));
		if (spuList == null) {
			log.info("Total SPU List is null");
			return;
		}

		String formatteSource = imageApiConvertPngApplication.getFormatteSource(source);
		// The browser saves into the folder that uploadPngImage lists.
		ImageConvertByLunapicService imageConvertService = new ImageConvertByLunapicService(driverPath, log,
				downloadRootPath, FirstImagePathUtils.getConvertNewFilePath(downloadRootPath, formatteSource),
				headless, formatteSource, url);
		// Each SPU is handled on its own. A failure is printed and the loop moves on to the next
		// SPU.
		for (int index = 0; index < spuList.size(); index++) {
			JSONObject spu = spuList.getJSONObject(index);
			String spuId = spu.getString("spuId");
			try {
				// download file to local
				File downloadFile = imageApiConvertPngApplication.downloadImageByUrl(source, downloadRootPath, spu);
				// convert and upload
				imageApiConvertPngApplication.convertImageAndUpload(source, downloadRootPath, imageConvertService,
						downloadFile, spuId);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Spaces become two underscores here, e.g. "A B" -> "A__B", while the request in getSpuList
	 * uses "---".
	 */
	private String getFormatteSource(String source) {
		return StringUtils.replace(source, " ", "__");
	}

	/**
	 * get spu list
	 * 
	 * @param source the source, spaces are replaced in the request
	 * @return the parsed response, or null if the response is blank
	 */
	private JSONObject getSpuList(String source) {
		// One page holding every SPU of the source that has no PNG yet.
		return ImageApiHttp.getSpuList(source, TYPE, 0, Integer.MAX_VALUE, null);
	}

	/**
	 * Writes orgJpgImage to <root>/severImage/<source>/<spuId>/orgJpgImage.jpg and returns null
	 * when the SPU has no image URL. The source is not formatted here, so spaces stay in the
	 * directory name.
	 */
	private File downloadImageByUrl(String source, String downloadRootPath, JSONObject spu) throws IOException {
		StringBuilder downloadRootPathSb = new StringBuilder();
		downloadRootPathSb.append(downloadRootPath).append(File.separator);
		downloadRootPathSb.append("severImage").append(File.separator);
		downloadRootPathSb.append(source);

		String spuId = spu.getString("spuId");
		String orgJpgImageUrl = spu.getString("orgJpgImage");

		File rootDir = new File(downloadRootPathSb.toString(), spuId);
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}

		File downloadFile = null;
		if (StringUtils.isNotBlank(orgJpgImageUrl)) {
			String filename = "orgJpgImage.jpg";
			downloadFile = new File(rootDir, filename);
			BufferedImage targetImg = ImageUtils.downloadImage(orgJpgImageUrl);
			ImageIO.write(targetImg, "jpg", downloadFile);
		}

		return downloadFile;
	}

	/**
	 * Returns false only when nothing was downloaded. A failed login or conversion still returns
	 * true, and login is attempted again for every SPU.
	 */
	private boolean convertImageAndUpload(String source, String downloadRootPath,
			ImageConvertByLunapicService imageConvertService, File downloadFile, String spuId) throws Exception {
		if (downloadFile == null) {
			return false;
		}

		if (imageConvertService.login(true)) {
			boolean convertResult = imageConvertService.convertImage(downloadFile.getAbsolutePath());
			if (convertResult) {
				uploadPngImage(source, downloadRootPath, spuId);
			}
		}
		return true;
	}

	/**
	 * The target is /api/spus/uploadSpuImage/<spuId>/C on the same server root.
	 */
	private void uploadPngImage(String source, String downloadRootPath, String spuId) throws IOException {
		log.info("Download completed, start upload");
		StringBuilder uploadServerUrl = new StringBuilder();
		uploadServerUrl.append(servrUrlRoot);
		uploadServerUrl.append("/api/spus/uploadSpuImage");
		log.info("upload url:" + uploadServerUrl);

		String formatteSource = getFormatteSource(source);
		String newDirPath = FirstImagePathUtils.getConvertNewFilePath(downloadRootPath, formatteSource);
		// The listing is not recursive, so files already moved into backup are not picked up
		// again.
		Collection<File> imageFileList = FileUtils.listFiles(new File(newDirPath), new String[] { "png" }, false);
		// upload only the first converted png
		if (imageFileList.size() > 0) {
			// findFirst follows the directory listing order, which is not sorted.
			Optional<File> fileOpt = imageFileList.stream().findFirst();
			File convertedFile = fileOpt.get();
			log.info("after convert file name : " + convertedFile.getAbsolutePath());

			try {
				HttpClient4.postImage(uploadServerUrl + "/" + spuId + "/" + "C", convertedFile);
				log.info("upload completed");
			} finally {
				// move the image to the backup dir as <spuId>.png, also when the upload failed
				File backUpDir = new File(newDirPath, "backup");
				// Moving the file out keeps it from being sent for the next SPU. The backup
				// directory is created if missing, and an earlier file of this SPU is replaced.
				FileUtils.forceMkdir(backUpDir);
				Files.move(convertedFile.toPath(), new File(backUpDir, spuId + ".png").toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
