/*
 * Builds directory paths for original and new first-image files, either under a fixed server root
 * or under a root the caller passes in. An optional upper-cased brand folder is appended when the
 * brand is not blank. The two convert methods also create the directory on disk when it is
 * missing. A separate method builds a per-product first-image path from brand and mpn, and another
 * collects the base names of the files directly inside a directory. All methods are static and
 * share no state.
 */
package tech.evrivia.service.image.tool;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class FirstImagePathUtils {

    /**
     * 获取服务器原始文件根路径
     */
    public static String getServerOrgFilePath(String brandName) {
        // The server roots use hard-coded '/' separators rather than File.separator; for example,
        // brand "gucci" gives ".../orgFirstImage/GUCCI/".
        String dirPath = "/mnt/appfile/images/firstImage/orgFirstImage/";
        // A null or blank brand leaves the shared root unchanged, so the returned path still ends
        // with a separator.
        if (StringUtils.isNotBlank(brandName))
            dirPath += StringUtils.upperCase(brandName) + "/";
        return dirPath;
    }

    /**
     * 获取服务器新的图片文件根路径
     */
    public static String getServerNewFilePath(String brandName) {
        String dirPath = "/mnt/appfile/images/firstImage/newFirstImage/";
        if (StringUtils.isNotBlank(brandName))
            dirPath += StringUtils.upperCase(brandName) + "/";
        return dirPath;
    }

    /**
     * 获取图片原始文件根路径
     */
    public static String getConvertOrgFilePath(String rootPath, String brandName) {
        // Every path returned here ends with a separator, so callers can append a file name
        // directly.
        String dirPath = rootPath + File.separator + "firstImage" + File.separator + "orgFirstImage" + File.separator;
        if (StringUtils.isNotBlank(brandName))
            dirPath += StringUtils.upperCase(brandName) + File.separator;
        File rootDir = new File(dirPath);
        // mkdirs also creates missing parent folders; its boolean result is ignored and the path
        // is returned either way.
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        return dirPath;
    }

    /**
     * 获取图片新的文件根路径
     */
    public static String getConvertNewFilePath(String rootPath, String brandName) {
        String dirPath = rootPath + File.separator + "firstImage" + File.separator + "newFirstImage" + File.separator;
        if (StringUtils.isNotBlank(brandName))
            dirPath += StringUtils.upperCase(brandName) + File.separator;
        File rootDirNew = new File(dirPath);
        if (!rootDirNew.exists()) {
            rootDirNew.mkdirs();
        }

        return dirPath;
    }

    public static String getFirstImagePath(String rootPath, String brandName, String mpn) {
        // The layout is root/BRAND/first two chars of mpn/mpn/firstImage/; for example, "prada"
        // and "1BA123" give root/PRADA/1B/1BA123/firstImage/. Unlike the other builders, brand is
        // not checked for blank and nothing is created on disk.
        String firstImagePath = rootPath + File.separator + StringUtils.upperCase(brandName) + File.separator + StringUtils.substring(mpn, 0, 2) + File.separator + mpn
                + File.separator + "firstImage" + File.separator;
        return firstImagePath;
    }

    /**
     * 获取文件所在的名称集合
     */
    public static Set<String> getFileNameSet(String rootPath) {
        Set<String> fileName = new HashSet<>();
        // A null extension array matches every file, and false keeps the listing to this directory
        // without descending into subfolders.
        Collection<File> files = FileUtils.listFiles(new File(rootPath), null, false);
        files.forEach(file -> {
            // The extension is dropped, so "a.jpg" and "a.png" collapse into the single entry "a".
            String baseName = FilenameUtils.getBaseName(file.getName());
            fileName.add(baseName);
        });
        return fileName;
    }
}
