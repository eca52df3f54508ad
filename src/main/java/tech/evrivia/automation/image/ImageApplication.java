/*
 * Runs a batch conversion from the command line. It reads the driver path, input folder, output
 * folder, popup flag and name from the arguments and builds one ImageConvertTraceService, whose
 * constructor already starts Chrome. It logs in once and then hands each regular file in the input
 * folder to convertImage. The output folder is created before the loop. The driver is quit in
 * finally, whether the loop finishes or login or the listing throws.
 */
package tech.evrivia.automation.image;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

import tech.evrivia.automation.image.convert.ImageConvertTraceService;

public class ImageApplication {
    private static final Logger log = LoggerFactory.getLogger(ImageApplication.class);

    public static void main(String[] args) {
        // Six arguments are required, but only indexes 0 to 4 are read; the sixth appears in the
        // usage text alone.
        if (args.length < 6) {
            log.error("the parameter error");
            log.error("1. driverPath ");
            log.error("2. downloadFilePath ");
            log.error("3. uploadFilePath");
            log.error("4. closePop 美国vpn代理F 其他vpn代理T");
            log.error("5. branName");
            log.error("6. C");
            return;
        }

        MDC.put("driverPath", "driverPath");

        String driverPath = args[0];
        String imageRootPath = args[1];
        // Both names take args[1]: one folder serves as the service's root path and as the folder
        // whose files are converted.
        String downloadFilePath = args[1];
        String uploadFilePath = args[2];
        boolean headless = false;
        // The -Dtrace.login.url system property can replace the login page; the built-in address
        // is used otherwise.
        String url = System.getProperty("trace.login.url", "https://www.stickermule.com/login");
        boolean closePop = false;
        // Only "T" or "t" enables closing the popup before login; the usage text pairs F with a US
        // proxy and T with any other proxy.
        if (args[3].toUpperCase().equals("T")) {
            closePop = true;
        }
        String branName = args[4];
        branName = branName.toUpperCase();
        String username = "user@mail.example";

        String password = "PASSWORD";

        log.info("the parameter");
        log.info("1. driverPath: " + driverPath);
        log.info("2. downloadFilePath: " + downloadFilePath);
        log.info("3. uploadFilePath:" + uploadFilePath);
        log.info("4. closePop:" + closePop);
        log.info("5. branName:" + branName);

        ImageConvertTraceService imageConvertService = new ImageConvertTraceService(driverPath, log, imageRootPath,
                uploadFilePath, headless, branName, url, username, password);
        try {
            imageConvertService.login(closePop);
            File dir = new File(uploadFilePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File f = new File(downloadFilePath);

            // listFiles returns null when the path is not a readable directory, and the loop then
            // throws into the outer catch. isFile skips subfolders such as the backup and error
            // folders that convertImage creates here.
            for (File temp : f.listFiles()) {
                if (temp.isFile()) {
                    try {
                        // An exception on one file is dropped here, so the loop goes on to the
                        // next file.
                        imageConvertService.convertImage(temp.getAbsolutePath());
                    } catch (Exception e) { }
                }
            }

            imageConvertService.quit();
        } catch (Exception e) {
            log.error("convert error: " + e.getMessage(), e);
            return;
        } finally {
            // quit does nothing once the driver field is null, so this call only acts when an
            // exception skipped the one in the try.
            imageConvertService.quit();
        }
    }
}
