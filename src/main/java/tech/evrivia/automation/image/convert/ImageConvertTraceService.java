/*
 * Converts images through a web tracing editor in Chrome. login opens the login page, may dismiss
 * a popup, enters the credentials, submits them and then opens the editor page; convertImage must
 * follow, because it works on that page in the current window. For each file, convertImage removes
 * the previous result's SVG group, uploads the file and reads the traced image URL from the new
 * group's data-sources JSON. It then saves that image as a PNG in uploadFilePath and moves the
 * source into a backup or error folder beside it. signup and needSignup offer an account-creation
 * path, and the static download and main run without any instance state.
 */
package tech.evrivia.automation.image.convert;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.slf4j.Logger;

import tech.evrivia.util.ImageUtils;

public class ImageConvertTraceService extends BaseConvertService {

    /**
     * url is passed as null, so the base class keeps its default login page.
     */
    public ImageConvertTraceService(String driverPath, Logger logger, String imageRootPath, String uploadFilePath,
            boolean headless, String branName, String username, String password) {
        this(driverPath, logger, imageRootPath, uploadFilePath, headless, branName, null, username, password);
    }

    /**
     * Credentials are passed as null, so the base class keeps its default username and password.
     */
    public ImageConvertTraceService(String driverPath, Logger logger, String imageRootPath, String uploadFilePath,
            boolean headless, String branName, String url) {
        this(driverPath, logger, imageRootPath, uploadFilePath, headless, branName, url, null, null);
    }

    public ImageConvertTraceService(String driverPath, Logger logger, String imageRootPath, String uploadFilePath,
            boolean headless, String branName, String url, String username, String password) {
        super(driverPath, logger, imageRootPath, uploadFilePath, headless, branName, url, username, password);
    }

    /**
     * 自动关闭浮屏
     */
    private void closePop() {
        // Clicks the close button once, in the caller's thread, as the driver takes one thread at
        // a time. The lookup waits up to the implicit wait for a popup; without one it goes on.
        WebElement popEle = null;
        try {
            Thread.sleep(1000);
            popEle = driver.findElement(By.xpath("//button[contains(@class,'close')]"));
            popEle.click();
        } catch (Exception e) {
        }
    }

    public boolean login(boolean openClosePop) {
        boolean result = true;
        try {
            driver.manage().window().maximize();
            // Every findElement on this driver inherits this wait, including inside WebDriverWait
            // and the popup lookups. A missing element takes up to 160 s to fail.
            driver.manage().timeouts().implicitlyWait(160, TimeUnit.SECONDS);
            log.info("check login......");
            driver.get(url);
            WebElement popEle = null;
            // findElement throws when nothing matches. With openClosePop set, a popup that is
            // missing or not shown is passed over and login goes on.
            if (openClosePop) {
                try {
                    popEle = driver.findElement(By.xpath("//button[contains(@class,'close')]"));
                    if (popEle != null) {
                        popEle.click();
                    }
                } catch (Exception e) {
                }
            }

            log.info(" login....");

            // WebDriverWait calls apply repeatedly, skipping not-found errors, until it gets a
            // non-null element or 160 s pass, and then throws TimeoutException, which the catch
            // turns into false. Each findElement inside can itself block for the implicit wait, so
            // one wait can run past 160 s.
            WebElement userNamePasswordEle = new WebDriverWait(driver, 160).until(new ExpectedCondition<WebElement>() {
                @Override
                public WebElement apply(WebDriver driver) {
                    return driver.findElement(By.xpath("//input[@id='email']"));
                }
            });
            // This holds the constructor's value, or the base default when that was blank; signup
            // on the same object replaces it.
            userNamePasswordEle.sendKeys(username);
            System.out.println(username);
            Thread.sleep(100);

            WebElement passwordEle = new WebDriverWait(driver, 160).until(new ExpectedCondition<WebElement>() {
                @Override
                public WebElement apply(WebDriver driver) {
                    return driver.findElement(By.xpath("//input[@id='password']"));
                }
            });
            passwordEle.sendKeys(password);

            Thread.sleep(100);
            log.info("start login....");
            WebElement loginBtnEle = new WebDriverWait(driver, 160).until(new ExpectedCondition<WebElement>() {
                @Override
                public WebElement apply(WebDriver driver) {
                    // contains on the class attribute matches only when these four class names
                    // appear in exactly this order and spacing.
                    return driver
                            .findElement(By.xpath("//button[contains(@class, 'button primary large fullWidth')]"));
                }
            });
            loginBtnEle.click();
            log.info("login success...");
            // No check confirms that the login worked; the editor is opened after a fixed 5 s.
            Thread.sleep(5000);

            // The -Dtrace.login.url counterpart here is the trace.editor.url system property;
            // convertImage works on whatever page this loads.
            driver.get(System.getProperty("trace.editor.url",
                    "https://www.stickermule.com/trace/7edcee1f-5a64-460a-b57f-00e17608c12d/edit"));
            Thread.sleep(5000);
            result = true;
        } catch (Exception e) {

            log.info("login exception: " + e.getMessage());
            result = false;
        }

        return result;
    }

    public boolean signup(boolean openClosePop, boolean needJumpUrl) {
        boolean result = true;
        try {
            driver.manage().window().maximize();
            // Unlike login, this sets a 60 s implicit wait, which matches the 60 s WebDriverWait
            // limits below.
            driver.manage().timeouts().implicitlyWait(60, TimeUnit.SECONDS);
            log.info("check signup......");
            if (needJumpUrl) {
                driver.get("https://www.stickermule.com/signup");
            }
            if (openClosePop) {
                closePop();
            }
            // A fixed 60 s pause runs before the form is touched, whether or not the signup page
            // was just loaded.
            Thread.sleep(60000);
            Random random = new Random();

            String userFullName = "sampleuser" + random.nextInt(1000000);
            username = userFullName + "@gmail.com";

            WebElement nameElement = new WebDriverWait(driver, 60).until(new ExpectedCondition<WebElement>() {
                @Override
                public WebElement apply(WebDriver driver) {
                    return driver.findElement(By.xpath("//input[@id='name']"));
                }
            });
            nameElement.sendKeys(userFullName);

            WebElement userNamePasswordEle = new WebDriverWait(driver, 60).until(new ExpectedCondition<WebElement>() {
                @Override
                public WebElement apply(WebDriver driver) {
                    return driver.findElement(By.xpath("//input[@id='email']"));
                }
            });
            userNamePasswordEle.sendKeys(username);
            System.out.println(username);
            Thread.sleep(100);

            WebElement passwordEle = new WebDriverWait(driver, 60).until(new ExpectedCondition<WebElement>() {
                @Override
                public WebElement apply(WebDriver driver) {
                    return driver.findElement(By.xpath("//input[@id='password']"));
                }
            });
            passwordEle.sendKeys(password);

            Thread.sleep(100);
            log.info("start signup....");
            WebElement loginBtnEle = new WebDriverWait(driver, 60).until(new ExpectedCondition<WebElement>() {
                @Override
                public WebElement apply(WebDriver driver) {
                    return driver.findElement(By.xpath("//button[@type='submit']"));
                }
            });
            loginBtnEle.click();
            log.info("signup success...");
        } catch (Exception e) {

            log.info("login exception: " + e.getMessage());
            result = false;
        }

        return result;
    }

    public boolean needSignup() {
        boolean needSignup = false;
        try {
            // This returns true only if an input with id spree_user_full_name shows up within the
            // wait. A timeout is caught and gives false, which can take the full implicit wait of
            // each poll, up to 160 s after login.
            WebElement uploadElement = new WebDriverWait(driver, 60).until(new ExpectedCondition<WebElement>() {
                @Override
                public WebElement apply(WebDriver driver) {
                    return driver.findElement(By.xpath("//input[@id='spree_user_full_name']"));
                }
            });
            if (uploadElement != null) {
                needSignup = true;
            }
        } catch (Exception e) { }

        return needSignup;
    }

    public boolean convertImage(String filePath) throws Exception {
        boolean result = true;
        // This expects the editor page left by login. It returns true on success and also when
        // steps 3 and 4 fail into the error folder, and it throws when the upload step fails.
        try {
            log.info("completed login, start convert...." + filePath);
            // 1. upload image
            WebElement uploadElement = new WebDriverWait(driver, 60).until(new ExpectedCondition<WebElement>() {
                @Override
                public WebElement apply(WebDriver driver) {
                    // Each poll first deletes the SVG group left by the last conversion, so step 3
                    // can only find the new result. If no group is present yet, findElement throws
                    // and the wait retries for up to 60 s, so the page must already show one.
                    WebElement oldTmtElement = driver
                            .findElement(By.xpath("//*[name()='g' and contains(@class,'g crayon-g')]"));
                    JavascriptExecutor javaScriptExecutor = (JavascriptExecutor) driver;
                    javaScriptExecutor.executeScript("arguments[0].remove()", oldTmtElement);

                    return driver.findElement(By.xpath("//input[@type='file']"));
                }
            });
            uploadElement.sendKeys(filePath);
            log.info("upload success。。。开始生成透明图");

            //  2. wait image convert
            Thread.sleep(2000);
            // 3. find convert image
            try {
                // This lookup blocks for up to the implicit wait (160 s after login) until the new
                // group's first image exists, so the 2 s pause is only a head start.
                WebElement newTmtElement = driver
                        .findElement(By.xpath("//*[name()='g' and contains(@class,'g crayon-g')]//*[name()='image'][1]"));

                // data-sources holds JSON whose traced key gives the traced image's URL; any
                // failure from here on lands in the inner catch.
                JSONObject object = JSONObject.parseObject(newTmtElement.getAttribute("data-sources"));
                String tracedImageUrl = object.getString("traced");

                // 4. download convert
                BufferedImage targetImg = ImageUtils.downloadImage(tracedImageUrl);
                // When the download yields null, nothing is written and the source stays in the
                // input folder.
                if (targetImg != null) {
                    // The last extension becomes ".png", so cat.jpg gives cat.png, photo.JPEG
                    // gives photo.png and a.jpg.jpg gives a.jpg.png.
                    ImageIO.write(targetImg, "png", new File(uploadFilePath + File.separator
                            + FilenameUtils.getBaseName(filePath) + ".png"));

                    // 4. del old tmt and process complate image
                    File backUpDir = new File(new File(filePath).getParent(), "backup");

                    // The move takes the file out of the folder that ImageApplication lists, and
                    // true creates backup if needed. FileUtils throws if a file of the same name
                    // is already in backup.
                    FileUtils.moveFileToDirectory(new File(filePath), backUpDir, true);
                }
            } catch (Exception e) {
                // Whatever failed in steps 3 and 4, the source goes to an error folder and the
                // page is reloaded so the next file starts fresh.
                log.error("Connect to storage.googleapis.com timeout error:" + e.getMessage());

                File errorDir = new File(new File(filePath).getParent(), "error");

                // If this move itself throws, the outer catch logs and rethrows the exception.
                FileUtils.moveFileToDirectory(new File(filePath), errorDir, true);

                driver.navigate().refresh();
            }

        } catch (Exception e) {
            // The exception goes back to the caller; in ImageApplication it is caught for each
            // file, so the batch continues.
            log.info("exception file convert: " + filePath + ", " + e.getMessage(), e);
            result = false;
            throw e;
        }

        return result;
    }

    public static void download(String urlString, String filename) throws Exception {
        // 构造URL
        URL url = new URL(urlString);
        // 打开连接
        URLConnection con = url.openConnection();
        // 输入流, 输出的文件流: both are closed when the copy ends, also on an error
        try (InputStream is = con.getInputStream(); OutputStream os = new FileOutputStream(filename)) {
            // 1K的数据缓冲
            byte[] bs = new byte[1024];
            // 读取到的数据长度
            int len;
            // 开始读取
            while ((len = is.read(bs)) != -1) {
                // Bytes are copied unchanged in 1 KB chunks, so the file keeps the source's format
                // whatever extension filename has, and an existing file is overwritten.
                os.write(bs, 0, len);
            }
        }
    }

    /**
     * A standalone run of the same steps with fixed Windows paths. It downloads one file, logs in
     * with literal credentials, opens the editor, uploads d:\d1.jpg, waits 20 s, clicks two
     * buttons found by class and navigates back. It uses its own driver and no instance state.
     */
    public static void main(String[] args) throws Exception {
        download("https://storage.googleapis.com/mk-tools/trace/input/6da92813-cde1-4a27-9df9-e288c532c818.jpg",
                "d:\\tmt.png");
        System.setProperty("webdriver.chrome.driver", "D:\\chromedriver.exe");
        WebDriver driver = new ChromeDriver();

        driver.manage().window().maximize();
        driver.manage().timeouts().implicitlyWait(60, TimeUnit.SECONDS);
        driver.get("https://www.stickermule.com/login");

        WebElement userEleement = new WebDriverWait(driver, 160).until(new ExpectedCondition<WebElement>() {
            @Override
            public WebElement apply(WebDriver driver) {
                WebElement downloadElement = driver.findElement(By.xpath("//input[@id='email']"));
                return downloadElement;
            }
        });
        userEleement.sendKeys("user@mail.example");
        Thread.sleep(100);

        WebElement passwordEleement = new WebDriverWait(driver, 60).until(new ExpectedCondition<WebElement>() {
            @Override
            public WebElement apply(WebDriver driver) {
                WebElement downloadElement = driver.findElement(By.xpath("//input[@id='password']"));
                return downloadElement;
            }
        });
        passwordEleement.sendKeys("PASSWORD");
        Thread.sleep(100);
        WebElement loginBtnElement = new WebDriverWait(driver, 60).until(new ExpectedCondition<WebElement>() {
            @Override
            public WebElement apply(WebDriver driver) {
                WebElement downloadElement = driver
                        .findElement(By.xpath("//button[contains(@class, 'button primary large fullWidth')]"));
                return downloadElement;
            }
        });

        loginBtnElement.click();

        Thread.sleep(4000);

        driver.get("https://www.stickermule.com/trace/7edcee1f-5a64-460a-b57f-00e17608c12d/edit");

        Thread.sleep(5000);

        String filePath = "d:\\d1.jpg";

        WebElement uploadElement = new WebDriverWait(driver, 60).until(new ExpectedCondition<WebElement>() {
            @Override
            public WebElement apply(WebDriver driver) {
                WebElement oldTmtElement = driver
                        .findElement(By.xpath("//*[name()='g' and contains(@class,'g crayon-g')]"));
                JavascriptExecutor javaScriptExecutor = (JavascriptExecutor) driver;
                javaScriptExecutor.executeScript("arguments[0].remove()", oldTmtElement);

                WebElement fileElement = driver.findElement(By.xpath("//input[@type='file']"));
                System.out.println(fileElement);
                return fileElement;
            }
        });

        uploadElement.sendKeys(filePath);

        Thread.sleep(20000);

        // The 10 s limit is shorter than the 60 s implicit wait set above, so a single poll for a
        // missing button can block about 60 s before the timeout fires.
        WebElement newTmtElement = new WebDriverWait(driver, 10).until(new ExpectedCondition<WebElement>() {
            @Override
            public WebElement apply(WebDriver driver) {
                WebElement downloadElement = driver
                        .findElement(By.xpath("//button[contains(@class, 'button secondary small')]"));

                return downloadElement;
            }
        });
        newTmtElement.click();

        // This is a direct lookup that depends only on the 60 s implicit wait.
        WebElement editableElement = driver.findElement(By.xpath(
                "//button[contains(@class, 'button secondary medium')]"));

        editableElement.click();

        driver.navigate().back();
    }
}
