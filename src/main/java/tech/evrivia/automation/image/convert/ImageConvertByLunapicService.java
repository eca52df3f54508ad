/*
 * Drives a web image editor in Chrome to make one image transparent. login only maximizes the
 * window and sets a 60 s implicit wait; it must run first. convertImage opens url, sends the file
 * path to the upload input, clicks the transparency link and then the save link. Each step is
 * followed by a fixed pause instead of a completion check. Any exception makes convertImage return
 * false.
 */
package tech.evrivia.automation.image.convert;

import java.util.concurrent.TimeUnit;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.slf4j.Logger;

public class ImageConvertByLunapicService extends BaseConvertService {

    /**
     * downloadRootPath fills the base imageRootPath and source fills branName; null credentials
     * keep the base defaults.
     */
    public ImageConvertByLunapicService(String driverPath, Logger logger, String downloadRootPath,
            String uploadFilePath, boolean headless, String source, String url) {
        super(driverPath, logger, downloadRootPath, uploadFilePath, headless, source, url, null, null);
    }

    /**
     * No login takes place: openClosePop is ignored and the result is always true.
     */
    public boolean login(boolean openClosePop) {
        driver.manage().window().maximize();
        driver.manage().timeouts().implicitlyWait(60, TimeUnit.SECONDS);
        return true;
    }

    public boolean convertImage(String imageFilePath) {
        try {
            log.info(imageFilePath);
            driver.get(url);

            // Fixed pauses of 6 s, then 15 s after each of upload, transparency and save, cost at
            // least 51 s for each file.
            Thread.sleep(6000);
            // Each poll calls findElement, which can block up to the 60 s implicit wait set by
            // login; the println output goes to stdout, not to the logger.
            WebElement uploadElement = new WebDriverWait(driver, 60).until(new ExpectedCondition<WebElement>() {
                @Override
                public WebElement apply(WebDriver driver) {
                    System.out.println("");
                    WebElement downloadElement = driver.findElement(By.xpath("//input[@id='upload-image']"));
                    System.out.println(downloadElement);
                    return downloadElement;
                }
            });
            // sendKeys on a file input uploads the file at this path, which must exist on the
            // machine running the browser.
            uploadElement.sendKeys(imageFilePath);

            Thread.sleep(15000);

            log.info("start do-trans image");
            clickElement("//a[@href='?action=do-trans&fuzz=10']");
            Thread.sleep(15000);

            // download image
            log.info("start download convert image");
            // Any download this save triggers goes to Chrome's download folder, which the base
            // class sets to uploadFilePath.
            clickElement("//div[@id='saveops']/a[@href='saveas.php']");
            Thread.sleep(15000);

            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
