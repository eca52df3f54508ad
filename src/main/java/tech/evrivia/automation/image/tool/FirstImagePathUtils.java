/*
 * Builds directory paths for original and converted first images. The server variants return fixed
 * '/'-separated remote folders, and the convert variants return the same layout under a local root
 * and create it if it is absent. A non-blank brandName is upper-cased into its own subfolder.
 * getFileNameSet turns a local folder into a set of base names for presence checks.
 */
package tech.evrivia.automation.image.tool;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class FirstImagePathUtils {
	
	/**
	 * For example, brand "acme" gives /mnt/appfile/images/firstImage/orgFirstImage/ACME/, and a
	 * blank brand leaves the shared base folder.
	 */
	public static String getServerOrgFilePath(String brandName) {
		String dirPath = "/mnt/appfile/images/firstImage/orgFirstImage/";
		if (StringUtils.isNotBlank(brandName)) {
			dirPath += StringUtils.upperCase(brandName) + "/";
		}
		return dirPath;
	}
	
	public static String getServerNewFilePath(String brandName) {
		String dirPath = "/mnt/appfile/images/firstImage/newFirstImage/";
		if (StringUtils.isNotBlank(brandName)) {
			dirPath += StringUtils.upperCase(brandName) + "/";
		}
		return dirPath;
	}
	
	
	public static String getConvertOrgFilePath(String rootPath, String brandName) {
		String dirPath = rootPath + File.separator + "firstImage" + File.separator + "orgFirstImage" + File.separator;
		if (StringUtils.isNotBlank(brandName)) {
			dirPath += StringUtils.upperCase(brandName) + File.separator;
		}
		
		// The folder and any missing parents are made here, so callers can write into the returned
		// path straight away.
		File rootDir = new File(dirPath);
		if (!rootDir.exists()) rootDir.mkdirs();
		
		return dirPath;
	}
	
	public static String getConvertNewFilePath(String rootPath, String brandName) {
		String dirPath = rootPath + File.separator + "firstImage" + File.separator + "newFirstImage" + File.separator;
		if (StringUtils.isNotBlank(brandName)) {
			dirPath += StringUtils.upperCase(brandName) + File.separator;
		}
		
		File rootDirNew = new File(dirPath);
		if (!rootDirNew.exists()) rootDirNew.mkdirs();
		
		return dirPath;
	}
	
	/**
	 * Nests by brand, then by the first two characters of mpn, then by mpn itself. For example,
	 * root /r, brand abc and mpn XY123 give /r/ABC/XY/XY123/firstImage/ on Unix.
	 */
	public static String getFirstImagePath(String rootPath, String brandName, String mpn) {
		return rootPath + File.separator + StringUtils.upperCase(brandName) + File.separator + StringUtils.substring(mpn, 0, 2)
								+ File.separator + mpn + File.separator + "firstImage" + File.separator;
	}
	
	public static Set<String> getFileNameSet(String rootPath) {
		Set<String> fileName = new HashSet<>();
		// Lists only top-level files, with no recursion and no extension filter, and strips
		// extensions, so a.jpg and a.png both become "a".
		FileUtils.listFiles(new File(rootPath), null, false).forEach(file -> {
			String baseName = FilenameUtils.getBaseName(file.getName());
			fileName.add(baseName);
		});
		return fileName;
	}
}
