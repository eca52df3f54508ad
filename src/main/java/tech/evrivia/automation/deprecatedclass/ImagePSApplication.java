/*
 * Runs one of two modes chosen by the fourth argument. "D" pages through the image API's list of
 * SPUs still lacking a PNG and downloads each SPU's image under the download root. "U" sends every
 * .png file in the upload folder to the API with the "C" marker. Items are handled one at a time,
 * and a failing one is printed and skipped.
 */
package tech.evrivia.automation.deprecatedclass;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tech.evrivia.automation.image.http.ImageApiHttp;

@Deprecated
public class ImagePSApplication {
	private static final Logger log = LoggerFactory.getLogger(ImagePSApplication.class);

	private static final String TYPE = "PNG";

	public static void main(String[] args) throws Exception {
		// Four arguments are required, and args[4] is read as the SPU id only when exactly five
		// are given; with six or more it is ignored.
		if (args.length < 4) {
			log.error("the parameter error");
			log.error("1. download file path, your local path ");
			log.error("2. upload file path, your local path ");
			log.error("3. the source, example: GUCCI");
			log.error("4. the type, example: D is download, U is upload");
			return;
		}

		String downloadRootPath = args[0];
		String uploadRootPath = args[1];
		String source = args[2];
		String srouceFinal = source.toUpperCase();
		
		String type = args[3];

		String spuIdParam = null;
		if (args.length == 5) {
			spuIdParam = args[4];
		}

		log.info("the parameter");
		log.info("1. download file path: " + downloadRootPath);
		log.info("2. upload file path: " + uploadRootPath);
		log.info("3. source:" + srouceFinal);
		log.info("4. the type\uff1a" + type);
		if (args.length == 5) {
			log.info("5. spuId:" + spuIdParam);
		}
		
		// This copy is never reassigned, because the anonymous Runnable may only capture
		// effectively final locals and spuIdParam is assigned twice.
		String spuIdParamFinal = spuIdParam;

		// download file
		if (StringUtils.equals("D", type)) {
			// Type matching is exact and case-sensitive, so "d" runs neither branch. Calling run()
			// instead of start() executes the work on the main thread before main continues.
			Thread threadDownload = new Thread(new Runnable() {
				public void run() {
					download(downloadRootPath, srouceFinal, spuIdParamFinal);
				}
			});
			threadDownload.run();
		}
		
		if (StringUtils.equals("U", type)) {
			Thread threadUpload = new Thread(new Runnable() {
				public void run() {
					// Only .png files directly in the upload folder are listed; subfolders are not
					// searched.
					Collection<File> imageFileList = FileUtils.listFiles(new File(uploadRootPath), new String[] { "png" },
							false);
					log.info("Need upload file count:" + imageFileList.size());
					imageFileList.stream().forEach(file -> {
						try {
							ImageApiHttp.uploadPngImage(file, "C");
						} catch (IOException e) {
							e.printStackTrace();
						}
					});
				}
			});
			threadUpload.run();
		}
	}

	private static void download(String downloadRootPath, String source, String spuIdParam) {
		int page = 0;
		int pageSize = 10;
		// Pages 0 through 200 are requested, ten SPUs each, so at most 2010 SPUs per run; a null
		// response, a total of -1 or a missing list ends the loop sooner.
		for (int breakCount = 200; page <= breakCount; page++) {
			JSONObject object = ImageApiHttp.getSpuList(source, TYPE, page, pageSize, spuIdParam);
			if (object == null) {
				break;
			}

			int spuTotlCount = object.getIntValue("spuTotlCount");
			if (spuTotlCount == -1) {
				log.info("Total SPU count:" + spuTotlCount);
				break;
			}

			log.info("Need Download SPU count:" + object.getString("spuCount"));
			JSONArray spuList = object.getJSONArray("spuList");
			if (spuList == null) {
				log.info("Total SPU List is null");
				break;
			}

			for (int index = 0; index < spuList.size(); index++) {
				JSONObject spu = spuList.getJSONObject(index);
				try {
					ImageApiHttp.downloadImageByUrl(source, downloadRootPath, spu);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
