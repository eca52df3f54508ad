/*
 * Pushes one brand's converted PNG images to an SFTP folder, skipping names already present there.
 * After a test upload of one fixed file, it removes the server's file names from the local
 * converted folder's names and uploads what remains. It disconnects in the finally block once a
 * connection object exists.
 */
package tech.evrivia.automation.deprecatedclass;

import java.io.File;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tech.evrivia.automation.image.ImageApplication;
import tech.evrivia.automation.image.tool.FirstImagePathUtils;
import tech.evrivia.automation.image.tool.SFTPConnectionTool;

@Deprecated
public class UploadPngApplication {

	public static void main(String[] args) {
		Logger log = LoggerFactory.getLogger(ImageApplication.class);

		String imageRootPath = "D:\\brand_images\\loewe_source";

		String branName = "loewe";
		String uploadRootPath = FirstImagePathUtils.getServerNewFilePath(branName);

		// need upload file
		String convertImagePath = FirstImagePathUtils.getConvertNewFilePath(imageRootPath, branName);

		SFTPConnectionTool sf = null;

		try {
			// connect sftp
			sf = SFTPConnectionTool.getInstance();
			// upload one file to test the connection
			sf.upload(uploadRootPath, "D:\\brand_images\\loewe_source\\2c9fbd5974edb24c0174f17ab4c44376.jpg");

			// get have uploaded file
			Set<String> hasUploadFileNameSet = sf.getFileNameSet(uploadRootPath);
			// get have convert file
			Set<String> convertImageFile = FirstImagePathUtils.getFileNameSet(convertImagePath);

			// remove the same file
			for (String fileKey : hasUploadFileNameSet) {
				// without extension
				convertImageFile.remove(fileKey);
			}

			// need upload file
			if (convertImageFile.size() > 0) {
				// The index only numbers the log lines: with three files left they read 1, 2 and 3
				// of 3.
				int index = 1;
				for (String convertImageFileKey : convertImageFile) {
					log.info("Total Image Count:" + convertImageFile.size() + ", Current Image Index is " + index);
					index++;
					// The set holds names without extension, so .png is appended to rebuild the
					// local file name.
					String convertImageFileName = convertImageFileKey + ".png";

					File file = new File(convertImagePath, convertImageFileName);
					boolean result = sf.upload(uploadRootPath, file.getAbsolutePath());
					// A failed upload is only logged, and the loop goes on with the next file.
					if (!result) {
						log.error("sft upload error:" + file.getAbsolutePath());
					}
				}
			} else {
				log.info("All file has uploaded...");
			}

		} finally {
			if (sf != null) {
				sf.disconnect();
			}
		}
	}

}
