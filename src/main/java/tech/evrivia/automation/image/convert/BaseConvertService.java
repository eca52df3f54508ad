/*
 * Base for the browser-driven converters. It holds the settings that subclasses share and owns a
 * single ChromeDriver. The constructor stores the settings, falls back to the field defaults for
 * username, password and url when blank values arrive, and then calls createDriver, so
 * constructing any subclass opens a browser. quit ends the session and clears the field, and
 * restart chains quit and createDriver. findElement and clickElement give subclasses a
 * single-attempt lookup by XPath.
 */
package tech.evrivia.automation.image.convert;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.slf4j.Logger;

public abstract class BaseConvertService {
    protected Logger log;

    protected String imageRootPath;

    protected String uploadFilePath;

    protected boolean headless;

    protected String branName;

    protected String url = "https://www.stickermule.com/login";

    /**
     * This is null before createDriver and after quit; createDriver builds a driver only while the
     * field is null, so repeated calls reuse the session.
     */
    protected WebDriver driver;

    protected String driverPath;

    protected String username = "user@mail.example";

    protected String password = "PASSWORD";

    public BaseConvertService(String driverPath, Logger logger, String imageRootPath, String uploadFilePath,
            boolean headless, String branName, String url, String username, String password) {
        this.log = logger;
        this.imageRootPath = imageRootPath;
        this.uploadFilePath = uploadFilePath;
        this.headless = headless;
        this.branName = branName;
        this.driverPath = driverPath;
        // A null, empty or whitespace-only value keeps the default; subclass constructors pass
        // null to choose it.
        if (StringUtils.isNotBlank(username)) {
            this.username = username;
        }

        if (StringUtils.isNotBlank(password)) {
            this.password = password;
        }

        if (StringUtils.isNotBlank(url)) {
            this.url = url;
        }
        // This runs last because getOption reads uploadFilePath and headless, which must already
        // be set.
        createDriver();
    }

    public void createDriver() {
        if (driver == null) {
            log.info("new  driver");
            log.info("driverPath: " + driverPath);

            File chromiumDriver = new File(driverPath);
            System.setProperty("webdriver.chrome.driver", chromiumDriver.getAbsolutePath());
            // This overwrites the absolute path set just above, so the driver path is used exactly
            // as given, relative or absolute.
            System.setProperty("webdriver.chrome.driver", driverPath);
            ChromeOptions options = getOption();
            log.info("options: " + options.toString());
            // The capabilities wrap the same options under goog:chromeOptions and are merged back
            // into the options object, which then starts ChromeDriver.
            DesiredCapabilities cap = DesiredCapabilities.chrome();
            cap.setCapability("acceptSslCerts", false);
            cap.setCapability("goog:chromeOptions", options);
            options.merge(cap);
            driver = new ChromeDriver(options);
        }
    }

    public void restart() {
        this.quit();
        this.createDriver();
    }

    public void quit() {
        if (driver != null) {
            log.info("quit driver......");
            // close ends the current window and quit ends the session, also when the window or the
            // browser is already gone and close fails. Clearing the field lets createDriver start
            // over.
            try {
                driver.close();
            } catch (Exception e) {
            }
            driver.quit();
            driver = null;
        }
    }

    private ChromeOptions getOption() {
        ChromeOptions options = new ChromeOptions();

        HashMap<String, Object> chromePrefs = new HashMap<String, Object>();
        chromePrefs.put("profile.default_content_settings.popups", 0);
        // Chrome saves downloads into uploadFilePath, the folder where ImageConvertTraceService
        // also writes its PNG files.
        chromePrefs.put("download.default_directory", uploadFilePath);

        options.setExperimentalOption("prefs", chromePrefs);
        // Headless runs get a fixed 1920x1080 window along with flags that Chrome commonly needs
        // without a display.
        if (headless) {
            options.addArguments("window-size=1920,1080");
            options.addArguments("--headless");
            options.addArguments("--disable-gpu");
            options.addArguments("no-sandbox");
        }
        return options;
    }

    /**
     * Lookup and click failures are thrown on, so callers can tell that the click did not happen.
     */
    protected void clickElement(String xpath) throws Exception {
        this.findElement(xpath).click();
    }

    protected WebElement findElement(String xpath) {
        // The condition is applied once, not polled. findElement waits only up to the driver's
        // implicit wait and throws if nothing matches, and apply returns null when the element is
        // found but hidden or disabled.
        ExpectedCondition<WebElement> expectedCondition = ExpectedConditions.elementToBeClickable(By.xpath(xpath));
        return expectedCondition.apply(driver);
    }
}
