/*
 * Prepares image columns in spu_t over JDBC, then handles the SPUs of one source by a type code
 * from the command line. For each selected SPU it fetches one or all of its images, optionally
 * squares them, writes them as local files and uploads each to an SFTP server under a brand/MPN
 * folder. downloadImage parses the arguments and opens one connection, which all statements share
 * through the query and update helpers. The PNG type takes a different path: executeDownload pages
 * through an HTTP API instead of reading rows. A failure on one image is logged and the loop goes
 * on, while any other exception ends the run at the outer catch.
 */
package tech.evrivia.automation.image.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tech.evrivia.automation.image.http.ImageApiHttp;
import tech.evrivia.automation.image.tool.SFTPConnectionTool;
import tech.evrivia.util.ImageUtils;

public class DownloadImageService {
    private static final Logger log = LoggerFactory.getLogger(DownloadImageService.class);

    /**
     * Reads args[1] as the local work folder, args[2] as the source and args[3] as the type code,
     * and upper-cases the last two; args[0] is not read, so at least four entries are needed. An
     * optional fifth entry counts as a start time if it holds a '-' (a date-like value) and as an
     * SPU id otherwise (for example 12345), never as both.
     */
    public void downloadImage(String[] args) throws ClassNotFoundException, SQLException {
        String downloadRootPath = args[1];
        String source = args[2];
        String sourceFinal = source.toUpperCase();
        String type = args[3].toUpperCase();
        String spuIdParam = null;
        String startTime = null;
        if (args.length == 5) {
            if (args[4].contains("-")) {
                startTime = args[4];
            } else {
                spuIdParam = args[4];
            }
        }

        // The System properties image.jdbc.url, image.jdbc.user and image.jdbc.password override these.
        String URL = System.getProperty("image.jdbc.url", "jdbc:mysql://db.example:3306/shop_main?characterEncoding=UTF-8&useUnicode=true&useSSL=false&autoReconnect=true&failOverReadOnly=false&zeroDateTimeBehavior=convertToNull&rewriteBatchedStatements=true");
        String USER = System.getProperty("image.jdbc.user", "shop_user");
        String PASSWORD = System.getProperty("image.jdbc.password", "<DB_PASSWORD>");
        // Loads the MySQL driver class first; if it is absent, ClassNotFoundException leaves the
        // method before any connection is tried.
        Class.forName("com.mysql.jdbc.Driver");
        // The connection and statement close when the switch ends. Any exception inside, including
        // a failed connect, is printed by the catch at the end rather than thrown to the caller.
        try (
            Connection conn = DriverManager.getConnection(URL, USER, PASSWORD);
            Statement stmt = conn.createStatement();
        ) {
            // This update is not limited by SOURCE, so NULL png_image flags become 0 for every
            // source on each run.
            stmt.execute("update spu_t set png_image = 0 WHERE png_image is null");

            // The part before the first '|' is taken, so 'a.jpg|b.jpg' gives 'a.jpg'. Without a
            // '|', INSTR gives 0 and LEFT with length -1 gives an empty string, so the column
            // stays empty. The next update then fills exactly those rows with the whole value. The
            // order matters: run first, it would copy whole multi-image lists into
            // org_first_image.
            update(conn, "update spu_t set org_first_image = left(spu_image_arr, instr(spu_image_arr, '|') - 1) WHERE SOURCE = ? AND org_first_image = \"\"", sourceFinal);
            update(conn, "update spu_t set org_first_image = spu_image_arr WHERE SOURCE = ? AND org_first_image = \"\"", sourceFinal);
            ResultSet rs = stmt.executeQuery("select now()");

            // Used by B, P and BC; Q and PNG do not read it.
            String squareImageMode = "";
            switch (type) {
                case ("B"):
                    // The mode comes from the dic_t row for this platform; with no such row, "EXT"
                    // is used.
                    rs = query(conn, "SELECT * FROM dic_t WHERE dic_t.key = \"SQUARE_IMAGE_MODE\" and dic_t.platform = ?", sourceFinal);
                    if (rs.next()) {
                        squareImageMode = rs.getString("value");
                    } else {
                        squareImageMode = "EXT";
                    }

                    // If neither a start time nor an id was given, startTime is bound as NULL and
                    // there is no CREATED_DATE bound: every row of the source goes.
                    if (spuIdParam == null) {
                        rs = query(conn, "SELECT spu_t.id as id,spu_t.org_first_image as org_first_image,spu_t.BRAND_NAME as BRAND_NAME,spu_t.MPN as MPN,spu_t.CREATED_DATE as CREATED_DATE,spu_t.SOURCE as SOURCE from spu_t WHERE (? is null or spu_t.CREATED_DATE >= ?) and spu_t.SOURCE = ?", startTime, startTime, sourceFinal);
                    } else {
                        rs = query(conn, "SELECT spu_t.id as id,spu_t.org_first_image as org_first_image,spu_t.BRAND_NAME as BRAND_NAME,spu_t.MPN as MPN,spu_t.CREATED_DATE as CREATED_DATE,spu_t.SOURCE as SOURCE from spu_t WHERE spu_t.id = ? and spu_t.SOURCE = ?", spuIdParam, sourceFinal);
                    }

                    // Moving to the last row makes getRow return the row count, for example 37 for
                    // 37 rows or 0 for none. beforeFirst then rewinds, so the loop below still
                    // starts at the first row.
                    rs.last();
                    System.out.println("*** spu数据条数: " + rs.getRow());
                    rs.beforeFirst();
                    while (rs.next()) {
                        String orgJpgImageUrl = rs.getString("org_first_image");
                        // The folder check repeats for each row, so the folder is created only
                        // when it is missing.
                        File rootDir = new File(downloadRootPath);
                        if (!rootDir.exists()) {
                            rootDir.mkdirs();
                        }

                        File downloadFile = null;
                        // Example: brand "Acme" with MPN "XY-100" gives
                        // /mnt/appfile/images/ACME/XY/XY-100/orgJpgImage. StringUtils.substring
                        // returns the whole MPN when it is shorter than two characters.
                        String serverPath = "/mnt/appfile/images/" + StringUtils.upperCase(rs.getString("BRAND_NAME")) + "/" + StringUtils.substring(rs.getString("MPN"), 0, 2) + "/" + rs.getString("MPN") + "/orgJpgImage";
                        // Example: brand "Acme Co/Ltd" with MPN "XY 100" gives
                        // ACME---CO---LTD-----XY---100.jpg. This line runs outside the per-row
                        // try, so a null BRAND_NAME or MPN throws here and ends the whole run at
                        // the outer catch.
                        String fileName = rs.getString("BRAND_NAME").toUpperCase().replaceAll(" ", "---").replaceAll("/", "---") + "-----" + rs.getString("MPN").replaceAll(" ", "---") + ".jpg";
                        downloadFile = new File(rootDir, fileName);
                        try {
                            // The image is passed to ImageUtils.imageToSquare with the mode read
                            // above and a size of 1500.
                            BufferedImage targetImg = ImageUtils.imageToSquare(orgJpgImageUrl, squareImageMode, 1500);
                            if (orgJpgImageUrl.contains(".png")) {
                                ImageIO.write(targetImg, "png", downloadFile);
                            } else {
                                ImageIO.write(targetImg, "png", downloadFile);
                            }

                            System.out.println("*** spu创建时间: " + rs.getString("CREATED_DATE") + " spuid: " + rs.getString("id"));
                            // sf stays null if getInstance throws. In that case the finally skips
                            // both the disconnect and the delete, so the local file stays in the
                            // folder, and the catch below logs the row.
                            SFTPConnectionTool sf = null;
                            try {
                                sf = SFTPConnectionTool.getInstance();
                                sf.upload(serverPath, downloadFile.getAbsolutePath());
                            } finally {
                                if (sf != null) {
                                    sf.disconnect();
                                    downloadFile.delete();
                                }
                            }
                        } catch (Exception e2) {
                            // A failed download, write or upload for one row is logged with its
                            // id, and the loop moves on to the next row.
                            log.error("spu图片下载失败: spuid: " + rs.getString("id"));
                        }
                    }
                    rs.close();
                    System.out.println("*** " + sourceFinal + " B ok!");
                    break;
                case ("P"):
                    // P uses the same mode lookup and row selection as B but also reads
                    // SPU_IMAGE_ARR. It sends every image in that list rather than only the first.
                    rs = query(conn, "SELECT * FROM dic_t WHERE dic_t.key = \"SQUARE_IMAGE_MODE\" and dic_t.platform = ?", sourceFinal);
                    if (rs.next()) {
                        squareImageMode = rs.getString("value");
                    } else {
                        squareImageMode = "EXT";
                    }

                    if (spuIdParam == null) {
                        rs = query(conn, "SELECT spu_t.id as id,spu_t.org_first_image as org_first_image,spu_t.BRAND_NAME as BRAND_NAME,spu_t.MPN as MPN,spu_t.CREATED_DATE as CREATED_DATE,spu_t.SOURCE as SOURCE,spu_t.SPU_IMAGE_ARR as SPU_IMAGE_ARR from spu_t WHERE (? is null or spu_t.CREATED_DATE >= ?) and spu_t.SOURCE = ?", startTime, startTime, sourceFinal);
                    } else {
                        rs = query(conn, "SELECT spu_t.id as id,spu_t.org_first_image as org_first_image,spu_t.BRAND_NAME as BRAND_NAME,spu_t.MPN as MPN,spu_t.CREATED_DATE as CREATED_DATE,spu_t.SOURCE as SOURCE,spu_t.SPU_IMAGE_ARR as SPU_IMAGE_ARR from spu_t WHERE spu_t.id = ? and spu_t.SOURCE = ?", spuIdParam, sourceFinal);
                    }

                    rs.last();
                    System.out.println("*** spu数据条数: " + rs.getRow());
                    rs.beforeFirst();
                    while (rs.next()) {
                        String orgJpgImageUrl = "";
                        // StringUtils.split drops empty tokens. A null column is read as "", which
                        // gives no tokens, so the row is passed over and the run goes on.
                        String[] spuImageArr = StringUtils.split(StringUtils.defaultString(rs.getString("SPU_IMAGE_ARR")), "|");
                        File rootDir = new File(downloadRootPath);
                        if (!rootDir.exists()) {
                            rootDir.mkdirs();
                        }

                        File downloadFile = null;
                        // Index i counts tokens after empty ones are dropped, so 'a.jpg||b.jpg'
                        // gives 000.jpg and 001.jpg. The same names come back for every row; each
                        // file is removed after its upload.
                        for (int i = 0; i < spuImageArr.length; i++) {
                            orgJpgImageUrl = spuImageArr[i];
                            if (StringUtils.isNotBlank(orgJpgImageUrl)) {
                                // %03d pads the index to three digits, so index 7 gives 007.jpg
                                // and index 123 gives 123.jpg.
                                String filename = String.format("%03d", i) + ".jpg";
                                downloadFile = new File(rootDir, filename);
                                try {
                                    BufferedImage targetImg = ImageUtils.imageToSquare(orgJpgImageUrl, squareImageMode, 1500);
                                    if (orgJpgImageUrl.contains(".png")) {
                                        ImageIO.write(targetImg, "png", downloadFile);
                                    } else {
                                        ImageIO.write(targetImg, "png", downloadFile);
                                    }

                                    // Unlike B, the files go straight into the MPN folder with no
                                    // subfolder, so one row's 000.jpg, 001.jpg and so on end up
                                    // side by side.
                                    String serverPath = "/mnt/appfile/images/" + StringUtils.upperCase(rs.getString("BRAND_NAME")) + "/" + StringUtils.substring(rs.getString("MPN"), 0, 2) + "/" + rs.getString("MPN");
                                    System.out.println("*** spu创建时间: " + rs.getString("CREATED_DATE") + " spuid: " + rs.getString("id"));
                                    SFTPConnectionTool sf = null;
                                    try {
                                        sf = SFTPConnectionTool.getInstance();
                                        sf.upload(serverPath, downloadFile.getAbsolutePath());
                                    } finally {
                                        if (sf != null) {
                                            sf.disconnect();
                                            downloadFile.delete();
                                        }
                                    }
                                } catch (Exception e2) {
                                    // This catch sits inside the per-image loop, so a failure
                                    // skips only that image and the rest of the row's list is
                                    // still tried.
                                    log.error("spu图片下载失败: spuid: " + rs.getString("id"));
                                }
                            }
                        }
                    }
                    rs.close();
                    System.out.println("*** " + sourceFinal + " P ok!");
                    break;
                case ("BC"):
                    // BC works like B but names the local file .png and uploads it to the
                    // firstImage subfolder.
                    rs = query(conn, "SELECT * FROM dic_t WHERE dic_t.key = \"SQUARE_IMAGE_MODE\" and dic_t.platform = ?", sourceFinal);
                    if (rs.next()) {
                        squareImageMode = rs.getString("value");
                    } else {
                        squareImageMode = "EXT";
                    }

                    if (spuIdParam == null) {
                        rs = query(conn, "SELECT spu_t.id as id,spu_t.org_first_image as org_first_image,spu_t.BRAND_NAME as BRAND_NAME,spu_t.MPN as MPN,spu_t.CREATED_DATE as CREATED_DATE,spu_t.SOURCE as SOURCE from spu_t WHERE (? is null or spu_t.CREATED_DATE >= ?) and spu_t.SOURCE = ?", startTime, startTime, sourceFinal);
                    } else {
                        rs = query(conn, "SELECT spu_t.id as id,spu_t.org_first_image as org_first_image,spu_t.BRAND_NAME as BRAND_NAME,spu_t.MPN as MPN,spu_t.CREATED_DATE as CREATED_DATE,spu_t.SOURCE as SOURCE from spu_t WHERE spu_t.id = ? and spu_t.SOURCE = ?", spuIdParam, sourceFinal);
                    }

                    rs.last();
                    System.out.println("*** spu数据条数: " + rs.getRow());
                    rs.beforeFirst();
                    while (rs.next()) {
                        String orgJpgImageUrl = rs.getString("org_first_image");
                        File rootDir = new File(downloadRootPath);
                        if (!rootDir.exists()) {
                            rootDir.mkdirs();
                        }

                        File downloadFile = null;
                        String serverPath = "/mnt/appfile/images/" + StringUtils.upperCase(rs.getString("BRAND_NAME")) + "/" + StringUtils.substring(rs.getString("MPN"), 0, 2) + "/" + rs.getString("MPN") + "/firstImage";
                        String fileName = rs.getString("BRAND_NAME").toUpperCase().replaceAll(" ", "---").replaceAll("/", "---") + "-----" + rs.getString("MPN").replaceAll(" ", "---") + ".png";
                        downloadFile = new File(rootDir, fileName);
                        try {
                            BufferedImage targetImg = ImageUtils.imageToSquare(orgJpgImageUrl, squareImageMode, 1500);
                            ImageIO.write(targetImg, "png", downloadFile);

                            System.out.println("*** spu创建时间: " + rs.getString("CREATED_DATE") + " spuid: " + rs.getString("id"));
                            SFTPConnectionTool sf = null;
                            try {
                                sf = SFTPConnectionTool.getInstance();
                                sf.upload(serverPath, downloadFile.getAbsolutePath());
                            } finally {
                                if (sf != null) {
                                    sf.disconnect();
                                    downloadFile.delete();
                                }
                            }
                        } catch (Exception e2) {
                            log.error("spu图片下载失败: spuid: " + rs.getString("id"));
                        }
                    }
                    rs.close();
                    System.out.println("*** " + sourceFinal + " B(png)->C ok!");
                    break;
                case ("Q"):
                    // Q reads no square mode. It sends each image of the list as
                    // ImageUtils.downloadImage returns it, into the orgServerJpgImage subfolder.
                    if (spuIdParam == null) {
                        rs = query(conn, "SELECT id,SPU_IMAGE_ARR,BRAND_NAME,MPN,CREATED_DATE from spu_t WHERE (? is null or CREATED_DATE >= ?) and SOURCE = ?", startTime, startTime, sourceFinal);
                    } else {
                        rs = query(conn, "SELECT id,SPU_IMAGE_ARR,BRAND_NAME,MPN,CREATED_DATE from spu_t WHERE id = ? and SOURCE = ?", spuIdParam, sourceFinal);
                    }

                    rs.last();
                    System.out.println("*** spu数据条数: " + rs.getRow());
                    rs.beforeFirst();
                    while (rs.next()) {
                        String orgJpgImageUrl = "";
                        String[] spuImageArr = StringUtils.split(StringUtils.defaultString(rs.getString("SPU_IMAGE_ARR")), "|");
                        File rootDir = new File(downloadRootPath);
                        if (!rootDir.exists()) {
                            rootDir.mkdirs();
                        }
                        File downloadFile = null;
                        for (int i = 0; i < spuImageArr.length; i++) {
                            orgJpgImageUrl = spuImageArr[i];
                            if (StringUtils.isNotBlank(orgJpgImageUrl)) {
                                String filename = String.format("%03d", i) + ".jpg";
                                downloadFile = new File(rootDir, filename);
                                try {
                                    BufferedImage targetImg = ImageUtils.downloadImage(orgJpgImageUrl);
                                    // A null image is skipped with no log line and no upload.
                                    if (targetImg != null) {
                                        if (orgJpgImageUrl.contains(".png")) {
                                            ImageIO.write(targetImg, "png", downloadFile);
                                        } else {
                                            ImageIO.write(targetImg, "png", downloadFile);
                                        }
                                        String serverPath = "/mnt/appfile/images/" + StringUtils.upperCase(rs.getString("BRAND_NAME")) + "/" + StringUtils.substring(rs.getString("MPN"), 0, 2) + "/" + rs.getString("MPN") + "/orgServerJpgImage";
                                        System.out.println("*** spu创建时间: " + rs.getString("CREATED_DATE") + " spuid: " + rs.getString("id"));
                                        SFTPConnectionTool sf = null;
                                        try {
                                            sf = SFTPConnectionTool.getInstance();
                                            sf.upload(serverPath, downloadFile.getAbsolutePath());
                                        } finally {
                                            if (sf != null) {
                                                sf.disconnect();
                                                downloadFile.delete();
                                            }
                                        }
                                    }
                                } catch (Exception e2) {
                                    // Along with the id, the log holds a command line built from
                                    // args[1] to args[3] and the row id, with the source quoted
                                    // and mode D.
                                    log.error("spu图片下载失败: spuid: " + rs.getString("id") + "\n" + "java -cp mc-component-automation-tool.jar tech.evrivia.automation.image.ImageApiApplication D " + args[1] + " \"" + args[2] + "\" " + args[3] + " " + rs.getString("id"));
                                }
                            }
                        }
                    }
                    rs.close();
                    System.out.println("*** " + sourceFinal + " Q ok!");
                    break;
                case ("PNG"):
                    // PNG reads no rows itself; apart from the setup updates above, all of its
                    // work goes through the HTTP API.
                    executeDownload(downloadRootPath, type, sourceFinal, spuIdParam);
                    break;
                default:
                    // Any other type only prints this line, but the setup updates have already
                    // run.
                    System.out.println("default todo");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Runs a parameterized query; the statement is released together with the connection.
    private static ResultSet query(Connection conn, String sql, String... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setString(i + 1, params[i]);
        }
        return ps.executeQuery();
    }

    // Runs a parameterized update statement.
    private static void update(Connection conn, String sql, String... params) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ps.execute();
        }
    }

    /**
     * Requests pages 0 to 200 inclusive with 10 SPUs each, so at most 201 calls covering 2010
     * SPUs. Paging stops early on a null reply, a spuTotlCount of -1 or a missing spuList; an
     * empty list does not stop it. spuIdParam is passed through to getSpuList on every page.
     */
    private void executeDownload(String downloadRootPath, String type, String source, String spuIdParam) {
        int page = 0;
        int pageSize = 10;
        for (int limit = 200; page <= limit; page++) {

            // 请求SPU 查询接口
            JSONObject object = ImageApiHttp.getSpuList(source, type, page, pageSize, spuIdParam);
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
                    // Each SPU is handed to ImageApiHttp.downloadImageByUrl with downloadRootPath.
                    // A failure on one SPU is printed and the next is tried.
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
