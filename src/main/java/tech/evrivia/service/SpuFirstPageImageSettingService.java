/*
 * Fetches, converts, relocates and uploads SPU first images on the server disk and writes the
 * outcome back to SpuItem rows. downloadAndConvertFirstPageImage records an ImageDownloadJob,
 * selects SPUs by one filter and passes each qualifying one to downloadFirstImage, which caches a
 * JPEG in a per-brand "org" directory. startMoveImage then walks png files under the per-brand
 * "new" directory and copies each into a brand/mpn "firstImage" folder, and updatePngFirstImage
 * stores the resulting URL and status. addSpuImageByType and downloadSpuOrgFirstImage write
 * straight into per-SPU folders, and generateFirstImageStatisticsByBrand builds an xls of
 * per-brand counts from queries and directory listings.
 */
package tech.evrivia.service;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Resource;
import javax.imageio.ImageIO;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import tech.evrivia.service.image.tool.FirstImagePathUtils;
import tech.evrivia.standard.dao.ImageDownloadJobRepo;
import tech.evrivia.standard.dao.SpuItemRepo;
import tech.evrivia.standard.model.ImageDownloadJob;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.standard.service.DicService;
import tech.evrivia.standard.util.SpuUtils;
import tech.evrivia.standard.vo.SpuItemVO;
import tech.evrivia.util.ImageUtils;
import tech.evrivia.util.MCImageUtils;

@Service
public class SpuFirstPageImageSettingService {
    private static final Logger log = LoggerFactory.getLogger(SpuFirstPageImageSettingService.class);

    /**
     * Base directory for every file written here; checkInsideImageRoot measures the conversion
     * directories against it.
     */
    @Value("${app.self.image.rootPath}")
    private String imageRootPath;

    /**
     * Passed to MCImageUtils.getImageUrlByType to turn a file saved under the image root into the
     * URL stored on the SPU.
     */
    @Value("${app.self.image.contextRoot}")
    private String imageContextRoot;

    @Resource
    private SpuItemRepo spuRepo;
    @Resource
    private ImageDownloadJobRepo imageDownloadJobRepo;

    @Resource
    private SpuImageStatusService spuImageStatusService;

    @Resource
    private DicService dicService;

    /**
     * Writes the SPU's first image as a JPEG into rootDir and returns msg unchanged when it
     * succeeds or the file is already cached. Any download or conversion failure is logged and
     * rethrown to the caller.
     */
    public String downloadFirstImage(SpuItem spu, String imageSize, File rootDir, String msg) throws Exception {
        // A null or blank size falls back to "0", which selects the plain download branch below.
        if (!StringUtils.isNotBlank(imageSize)) {
            imageSize = "0";
        }
        String filename = MCImageUtils.getFileName(spu);
        //下载缓存到服务器
        File imageFile = new File(rootDir, filename);
        // A cached file is kept even if it was produced with another imageSize, so switching
        // between original and square output needs the old file removed first.
        if (imageFile.exists()) {
            log.debug("file exits: " + imageFile.getAbsolutePath());
        } else {
            String firstImageUrl = spu.getOrgFirstImage();
            log.debug("file download: " + firstImageUrl);
            // Without an original first image URL, the first entry of the "|"-separated image list
            // is used; for "a.jpg|b.jpg" that is "a.jpg". If that list is null or empty, the
            // indexing throws before the try block, so the error reaches the caller without the
            // file-specific log line.
            if (firstImageUrl == null) {
                String[] spuImageArr = StringUtils.split(spu.getSpuImageArr(), "|");
                firstImageUrl = spuImageArr[0];
            }
            try {
                firstImageUrl = ImageUtils.formatImageUrl(firstImageUrl);
                // A non-numeric size throws NumberFormatException inside the try and is rethrown.
                // The value only picks a branch: "0" downloads the image as is, while any other
                // number, for example "500", still yields a 1200-pixel square.
                Integer imageSizeInt = new Integer(imageSize);
                BufferedImage targetImg = null;
                if (imageSizeInt == 0) {
                    targetImg = ImageUtils.downloadImage(firstImageUrl);
                } else {
                    // The squaring mode is looked up in the dictionary by the SPU's source,
                    // defaulting to "EXT" when no entry exists.
                    String squareImageMode = dicService.getString(spu.getSource(), "SQUARE_IMAGE_MODE", "EXT");
                    targetImg = ImageUtils.imageToSquare(firstImageUrl, squareImageMode, 1200);
                }
                // The output is always encoded as jpg, whatever extension MCImageUtils.getFileName
                // produced.
                ImageIO.write(targetImg, "jpg", imageFile);
                log.debug("file download completed: " + imageFile.getAbsolutePath());
            } catch (Exception e) {
                msg = "图片下载异常";
                log.error("exception file download: " + imageFile.getAbsolutePath(), e);
                throw e;
            }
        }
        return msg;
    }

    /**
     * 按 spuId、mpn、品牌或来源筛选 SPU，下载首图到服务器缓存目录
     *
     * @param spuId
     * @param mpnPara
     * @param brandNamePara
     * @param imageSize     为空或 0 时下载原图，否则转换为 1200 的方图
     * @param jobId         任务 ID，为空时新建任务
     * @param source
     * @return 处理信息
     */
    public String downloadAndConvertFirstPageImage(String spuId, String mpnPara, String brandNamePara, String imageSize, String jobId, String source) {
        // This is the value returned unless an exception escapes the selection or directory steps,
        // in which case the outer catch replaces it with that exception's message. Failures for a
        // single SPU are only logged and do not change it.
        String msg = "开始下载...";
        try {

            //create job
            if (StringUtils.isEmpty(jobId)) {
                // The filters are persisted as JSON on a new job. The id is read only after save
                // because the finally block looks the job up by it to mark it completed.
                Map<String, String> param = new HashMap<>();
                param.put("spuId", spuId);
                param.put("mpn", mpnPara);
                param.put("brandName", brandNamePara);
                param.put("imageSize", imageSize);
                param.put("source", source);
                Gson gson = new Gson();
                ImageDownloadJob imageDownloadJob = new ImageDownloadJob();
                imageDownloadJob.setCompleted(false);
                imageDownloadJob.setParamsJoson(gson.toJson(param));
                imageDownloadJobRepo.save(imageDownloadJob);
                jobId = imageDownloadJob.getId();
            }

            log.info("login success");

            List<SpuItem> spuList = new ArrayList<>();
            // Only the first non-blank filter in the order spuId, mpn, brandName, source is
            // applied; for example, spuId plus brandName selects by id alone. When all are blank
            // the list stays empty, but the directories below are still created.
            if (StringUtils.isNotBlank(spuId)) {
                Optional<SpuItem> optional = spuRepo.findById(spuId);
                if (optional.isPresent()) {
                    SpuItem spuItem = optional.get();
                    spuList.add(spuItem);
                }
            } else if (StringUtils.isNotBlank(mpnPara)) {
                spuList.addAll(spuRepo.findByMpn(mpnPara));
            } else if (StringUtils.isNotBlank(brandNamePara)) {
                // A separate variable is needed because brandNamePara is reassigned further down,
                // and the anonymous Specification may only capture an effectively final variable.
                String brandNamePara1 = brandNamePara;
                spuList.addAll(spuRepo.findAll(new Specification<SpuItem>() {
                    @Override
                    public Predicate toPredicate(Root<SpuItem> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
                        List<Predicate> predicates = new ArrayList<>();
                        // This is a substring match, so "GUCCI" also selects any brand name that
                        // merely contains it.
                        predicates.add(criteriaBuilder.like(root.get("brandName"), "%" + brandNamePara1 + "%"));
                        return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
                    }
                }));
            } else if (StringUtils.isNotBlank(source)) {
                spuList.addAll(spuRepo.findAll(new Specification<SpuItem>() {
                    @Override
                    public Predicate toPredicate(Root<SpuItem> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
                        List<Predicate> predicates = new ArrayList<>();
                        // Source is matched exactly. It can be captured directly because it is
                        // never reassigned.
                        predicates.add(criteriaBuilder.equal(root.get("source"), source));
                        return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
                    }
                }));
            }

            // A non-blank source replaces the brand name when naming directories, even if the SPUs
            // were selected by id, mpn or brand.
            if (StringUtils.isNotBlank(source)) {
                brandNamePara = source;
            }

            long startTime = System.currentTimeMillis();
            //保证目录存在
            String newDirPath = FirstImagePathUtils.getConvertNewFilePath(imageRootPath, brandNamePara);
            File rootDirNew = new File(newDirPath);
            // A directory that resolves outside imageRootPath throws IllegalArgumentException
            // before mkdirs runs. The outer catch turns it into the returned message, and the job
            // is still marked completed.
            checkInsideImageRoot(rootDirNew);
            if (!rootDirNew.exists()) {
                rootDirNew.mkdirs();
            }
            //保证目录存在
            String orgDirPath = FirstImagePathUtils.getConvertOrgFilePath(imageRootPath, brandNamePara);
            File rootDir = new File(orgDirPath);
            checkInsideImageRoot(rootDir);
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }
            // Blank names are normalized only for the log lines; both paths above were computed
            // from the raw value.
            brandNamePara = StringUtils.isNotBlank(brandNamePara) ? brandNamePara : "";
            log.info("start download the image " + brandNamePara + ", spu size is :" + spuList.size());

            // Counts only the SPUs that pass the filter below, whereas the preceding log shows the
            // position in the full list.
            int i = 0;

            for (SpuItem spu : spuList) {
                log.info("current index is : " + spuList.indexOf(spu) + " : " + brandNamePara);
                // An SPU is processed only if it has no transparent image yet, is pre-checked, and
                // is not a kids item of the brand GUCCI (compared case-insensitively).
                if (!spu.getPngImageNotNull() && spu.getPreCheckStatus() == SpuItem.CheckStatus.checked
                        && (!(StringUtils.equalsIgnoreCase("GUCCI", spu.getBrandName()) && spu.getGender() == SpuItem.Gender.kids))) {
                    log.info("download index is : " + i + " : " + brandNamePara);
                    // Catching per SPU lets one bad image leave the rest of the batch running.
                    try {
                        //下载cache源文件
                        msg = downloadFirstImage(spu, imageSize, rootDir, msg);
                    } catch (Exception e) {
                        log.error("download error :" + spu.getMpn() + e.getMessage(), e);
                    }
                    i++;
                }
            }
            log.info("finished all process");
            log.info("total execute time :" + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            log.error("finished all process Exception-------------------------------");
            msg = e.getMessage();
            e.printStackTrace();
            log.error(msg, e);
        } finally {
            // The job is marked completed on both success and failure. A supplied jobId with no
            // matching row leaves nothing to update.
            Optional<ImageDownloadJob> optional = imageDownloadJobRepo.findById(jobId);
            if (optional.isPresent()) {
                ImageDownloadJob imageDownloadJob = optional.get();
                imageDownloadJob.setCompleted(true);
                imageDownloadJobRepo.save(imageDownloadJob);
            }
        }
        return msg;
    }

    /**
     * Recursively lists png files under the brand's converted directory and hands each to
     * startMoveImageSingle. The force flag decides whether existing targets are deleted first.
     */
    public void startMoveImage(String brandName, boolean force) {
        String newDirPath = FirstImagePathUtils.getConvertNewFilePath(imageRootPath, brandName);
        File rootDirNew = new File(newDirPath);
        checkInsideImageRoot(rootDirNew);
        Collection<File> fileList = FileUtils.listFiles(rootDirNew, new String[]{"png"}, true);
        log.info("开始移动图片: " + rootDirNew + " 图片数量: " + fileList.size());
        fileList.stream().forEach(imageFile -> {
            log.info("[imageFile={}]", imageFile.getAbsoluteFile());
            startMoveImageSingle(imageFile, force);
        });
    }

    /**
     * Both paths are made absolute and normalized so that ".." segments are resolved before the
     * prefix test. Path.startsWith compares whole name elements, so "/img2/x" is not treated as
     * inside "/img".
     */
    private void checkInsideImageRoot(File dir) {
        Path root = Paths.get(imageRootPath).toAbsolutePath().normalize();
        Path target = dir.toPath().toAbsolutePath().normalize();
        if (!target.startsWith(root)) {
            throw new IllegalArgumentException("Invalid image directory: " + dir.getPath());
        }
    }

    /**
     * Expects names of the form brand-----mpn.ext, with "---" standing for a space. For example,
     * "miu---miu-----AB12---X.png" gives brand "MIU MIU" and mpn "AB12 X", and is copied to
     * root/MIU MIU/AB/AB12 X/firstImage/AB12_X.png.
     */
    private void startMoveImageSingle(File pngImageFile, boolean force) {
        if (!pngImageFile.exists()) {
            log.debug("move image, but png image don't exists:" + pngImageFile.getAbsolutePath());
            return;
        }
        long startTime = System.currentTimeMillis();
        long singleStartTime = System.currentTimeMillis();

        String fileName = pngImageFile.getName();
        String[] array = fileName.split("-----");

        // Names that do not split into exactly two parts are skipped without a log entry, apart
        // from the timing lines.
        if (array.length == 2) {
            String brandName = array[0];
            brandName = brandName.replaceAll("---", " ");
            brandName = StringUtils.upperCase(brandName);
            String mpn = FilenameUtils.getBaseName(array[1]);
            mpn = mpn.replaceAll("---", " ");
            // The folder layout is brand, then the first two mpn characters, then mpn, then
            // "firstImage". An mpn shorter than two characters uses all of it.
            String descPath = imageRootPath + File.separator + brandName + File.separator + StringUtils.substring(mpn, 0, 2)
                    + File.separator + mpn + File.separator + "firstImage" + File.separator;

            File decDir = new File(descPath);
            if (!decDir.exists()) {
                decDir.mkdirs();
            }

            String extension = FilenameUtils.getExtension(array[1]);
            String descImageFileName = mpn.replaceAll(" ", "_") + "." + extension;
            File decImage = new File(descPath, descImageFileName);
            try {
                // With force, any existing target is deleted before copying.
                if (force && decImage.exists()) {
                    decImage.delete();
                }
                // The png is copied, not moved, so the source stays in the converted directory and
                // a later run processes it again.
                FileUtils.copyFile(pngImageFile, decImage);
            } catch (IOException e) {
                log.error("move image error: " + decImage.getAbsolutePath(), e);
                // Returning here keeps the SPU from being updated to point at a file that was not
                // written.
                return;
            }

            // The lookup uses the upper-cased brand and the mpn with spaces restored, so it only
            // finds rows stored in that exact form.
            Optional<SpuItem> spuOpl = spuRepo.findByMpnAndBrandName(mpn, brandName);
            if (spuOpl.isPresent()) {
                SpuItem spu = spuOpl.get();
                String firstImageUrl = MCImageUtils.getImageUrlByType(imageContextRoot, decImage, spu, "firstImage");
                updatePngFirstImage(spu, firstImageUrl);
            } else {
                log.info("Spu 不存在[mpn={},brandName={}]", mpn, brandName);
            }
        }
        // Both timers start at the same moment, so these two lines report the same span.
        log.debug("single execute time :" + (System.currentTimeMillis() - singleStartTime));
        log.debug("total execute time :" + (System.currentTimeMillis() - startTime));
    }

    /**
     * 添加spu图片
     *
     * @param spu
     * @param imgFile
     * @param imageType
     * @throws IOException
     */
    public void addSpuImageByType(SpuItem spu, MultipartFile imgFile, String imageType) throws IOException {

        // The target folder is chosen by imageType within the SPU's directory tree.
        String descPath = MCImageUtils.getSpuServerImagePathByFolder(imageRootPath, spu, imageType);
        File decDir = new File(descPath);
        if (!decDir.exists()) {
            decDir.mkdirs();
        }
        String originalFilename = imgFile.getOriginalFilename();
        String extension = FilenameUtils.getExtension(originalFilename);
        // The stored name comes from the SPU plus the uploaded file's extension, so uploading
        // again with the same extension replaces the file; Spring's transferTo deletes an existing
        // destination first.
        String descImageFileName = MCImageUtils.getFileName(spu,extension);
        File decImage = new File(descPath, descImageFileName);
        imgFile.transferTo(decImage);

        // Only "firstImage" and "orgJpgImage" update the database; any other type is just stored
        // on disk.
        if (StringUtils.equals(imageType, "firstImage")) {
            String firstImageUrl = MCImageUtils.getImageUrlByType(imageContextRoot, decImage, spu, imageType);
            updatePngFirstImage(spu, firstImageUrl);
        } else if (StringUtils.equals(imageType, "orgJpgImage")) {
            // An uploaded original counts as downloaded, and the status service is told the same
            // thing.
            spu.setOrgFirstImageDownload(true);
            spuRepo.save(spu);
            spuImageStatusService.updateSpuImageStatus("orgJpgImage", spu, true);
        }
    }

    /**
     * 批量下载原始首图
     *
     * @param spuId
     * @param mpnPara
     * @param brandNamePara
     * @param source
     */
    public void downloadJPGImage(String spuId, String mpnPara, String brandNamePara, String source) {

        // The filters go through SpuUtils.buildQuerySpec as a single value object, and each
        // matching SPU is downloaded independently.
        SpuItemVO spuParam = new SpuItemVO();
        spuParam.setId(spuId);
        spuParam.setMpn(mpnPara);
        spuParam.setBrandName(brandNamePara);
        spuParam.setSource(source);
        Specification<SpuItem> spec = SpuUtils.buildQuerySpec(spuParam);
        List<SpuItem> spuList = spuRepo.findAll(spec);
        if (StringUtils.isNotBlank(source)) {
            brandNamePara = source;
        }
        spuList.stream().forEach(spu -> {
            try {
                // A failing SPU is logged with its message only and skipped, so the rest of the
                // list still runs.
                downloadSpuOrgFirstImage(spu);
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        });
    }

    /**
     * Downloads the SPU's original first image as jpg into its "orgJpgImage" folder. If a file
     * with that name already exists, nothing is downloaded and neither the SPU nor its status is
     * touched.
     */
    public void downloadSpuOrgFirstImage(SpuItem spu) throws IOException {

        String rootDir = MCImageUtils.getSpuServerImagePathByFolder(imageRootPath, spu, "orgJpgImage");
        File rootDirFile = new File(rootDir);
        if (!rootDirFile.exists()) {
            rootDirFile.mkdirs();
        }
        String filename = MCImageUtils.getFileName(spu);
        //下载缓存到服务器
        File imageFile = new File(rootDir, filename);
        if (imageFile.exists()) {
            log.debug("SPU原始首图已下载: " + imageFile.getAbsolutePath());
        } else {
            // Only orgFirstImage is used here; unlike downloadFirstImage there is no fallback to
            // the image list.
            String firstImageUrl = ImageUtils.formatImageUrl(spu.getOrgFirstImage());
            boolean result = MCImageUtils.downloadImageByUrl(imageFile, firstImageUrl, "jpg");
            // The result is saved even when it is false, so a failed download is recorded as not
            // downloaded in both the SPU and the status service.
            spu.setOrgFirstImageDownload(result);
            spuRepo.save(spu);
            spuImageStatusService.updateSpuImageStatus("orgJpgImage", spu, result);
        }
    }

    /**
     * 保存首图URL，并按URL是否为空更新透明图状态
     *
     * @param spu
     * @param firstImageUrl
     */
    private void updatePngFirstImage(SpuItem spu, String firstImageUrl) {

        // The URL is stored as given, even if blank, and the transparent-image flag follows it: a
        // non-blank URL means true, a null or blank one means false.
        spu.setFirstImage(firstImageUrl);
        boolean imageStatus;
        if (StringUtils.isNotBlank(firstImageUrl)) {
            imageStatus = true;
        } else {
            imageStatus = false;
        }
        spu.setPngImage(imageStatus);
        spuRepo.save(spu);
        spuImageStatusService.updateSpuImageStatus("firstImage", spu, imageStatus);
    }


    /**
     * 按品牌生成首图统计表
     *
     * @return 统计文件
     */
    public File generateFirstImageStatisticsByBrand() {
        // The report always lives at root/firstImage/statics/Statistics.xls. Any previous file is
        // deleted, so each call rebuilds it from scratch.
        File dir = new File(imageRootPath + File.separator + "firstImage" + File.separator + "statics" + File.separator);
        java.util.List<String> brandNameList = null;
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final File file = new File(dir, "Statistics.xls");
        if (file.exists()) {
            file.delete();
        }
        try (HSSFWorkbook wb = new HSSFWorkbook()) {
            HSSFSheet sheet = wb.createSheet("首图统计");
            HSSFRow headRow = sheet.createRow(0);
            // Header order fixes the column index of each value written per row, from 0 to 7.
            java.util.List<String> headers = Arrays.asList("品牌",
                    "SPU总数",
                    "有效SPU数",
                    "有效首图URL个数",
                    "有效透明图",
                    "未转换有效透明图",
                    "已下载原图(服务器)",
                    "已转换图(服务器)"
            );
            for (int i = 0; i < headers.size(); i++) {
                HSSFCell cell = headRow.createCell(i);
                cell.setCellValue(headers.get(i));
            }

            // Names in this list are matched against the SPU source instead of the brand. "24S" is
            // in both lists, so its row counts by source while every brand row excludes that
            // source.
            final java.util.List<String> sourceList = Arrays.asList("24S");
            brandNameList = Arrays.asList("GUCCI", "DIOR", "LOUIS VUITTON", "BOTTEGA VENETA", "FENDI", "BALENCIAGA", "CELINE", "MONCLER", "MIU MIU", "ZEGNA", "BERLUTI", "CHANEL", "HERMES", "SAINT LAURENT", "PRADA", "24S");
            int rIdx = 1;
            for (final String brandName : brandNameList) {
                HSSFRow row = sheet.createRow(rIdx++);
                row.createCell(0).setCellValue(brandName);

                //SPU总数
                long spuCount = spuRepo.count(new Specification<SpuItem>() {
                    @Override
                    public Predicate toPredicate(Root<SpuItem> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
                        List<Predicate> predicates = new ArrayList<>();
                        if (!sourceList.contains(brandName)) {
                            predicates.add(criteriaBuilder.like(root.get("brandName"), "%" + brandName + "%"));
                            predicates.add(criteriaBuilder.not(criteriaBuilder.in(root.get("source")).value(sourceList)));
                        } else {
                            predicates.add(criteriaBuilder.like(root.get("source"), "%" + brandName + "%"));
                        }
                        return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
                    }
                });
                //有效SPU数
                long spuCheckedCount = spuRepo.count(new Specification<SpuItem>() {
                    @Override
                    public Predicate toPredicate(Root<SpuItem> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
                        List<Predicate> predicates = new ArrayList<>();
                        if (!sourceList.contains(brandName)) {
                            predicates.add(criteriaBuilder.like(root.get("brandName"), "%" + brandName + "%"));
                            predicates.add(criteriaBuilder.not(criteriaBuilder.in(root.get("source")).value(sourceList)));
                        } else {
                            predicates.add(criteriaBuilder.like(root.get("source"), "%" + brandName + "%"));
                        }
                        predicates.add(criteriaBuilder.equal(root.get("preCheckStatus"), SpuItem.CheckStatus.checked));
                        return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
                    }
                });
                //有效首图URL个数
                long spuCheckedOrgImageUrlCount = spuRepo.count(new Specification<SpuItem>() {
                    @Override
                    public Predicate toPredicate(Root<SpuItem> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
                        List<Predicate> predicates = new ArrayList<>();
                        if (!sourceList.contains(brandName)) {
                            predicates.add(criteriaBuilder.like(root.get("brandName"), "%" + brandName + "%"));
                            predicates.add(criteriaBuilder.not(criteriaBuilder.in(root.get("source")).value(sourceList)));
                        } else {
                            predicates.add(criteriaBuilder.like(root.get("source"), "%" + brandName + "%"));
                        }
                        predicates.add(criteriaBuilder.equal(root.get("preCheckStatus"), SpuItem.CheckStatus.checked));
                        predicates.add(criteriaBuilder.isNotNull(root.get("orgFirstImage")));
                        return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
                    }
                });

                //有效透明图
                long spuCheckedPngCount = spuRepo.count(new Specification<SpuItem>() {
                    @Override
                    public Predicate toPredicate(Root<SpuItem> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
                        List<Predicate> predicates = new ArrayList<>();
                        if (!sourceList.contains(brandName)) {
                            predicates.add(criteriaBuilder.like(root.get("brandName"), "%" + brandName + "%"));
                            predicates.add(criteriaBuilder.not(criteriaBuilder.in(root.get("source")).value(sourceList)));
                        } else {
                            predicates.add(criteriaBuilder.like(root.get("source"), "%" + brandName + "%"));
                        }
                        predicates.add(criteriaBuilder.equal(root.get("preCheckStatus"), SpuItem.CheckStatus.checked));
                        predicates.add(criteriaBuilder.equal(root.get("pngImage"), true));
                        return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
                    }
                });

                //未转换有效透明图
                long spuCheckedNotPngCount = spuRepo.count(new Specification<SpuItem>() {
                    @Override
                    public Predicate toPredicate(Root<SpuItem> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
                        List<Predicate> predicates = new ArrayList<>();
                        if (!sourceList.contains(brandName)) {
                            predicates.add(criteriaBuilder.like(root.get("brandName"), "%" + brandName + "%"));
                            predicates.add(criteriaBuilder.not(criteriaBuilder.in(root.get("source")).value(sourceList)));
                        } else {
                            predicates.add(criteriaBuilder.like(root.get("source"), "%" + brandName + "%"));
                        }
                        predicates.add(criteriaBuilder.equal(root.get("preCheckStatus"), SpuItem.CheckStatus.checked));
                        predicates.add(criteriaBuilder.equal(root.get("pngImage"), false));
                        return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
                    }
                });

                row.createCell(1).setCellValue(spuCount);
                row.createCell(2).setCellValue(spuCheckedCount);
                row.createCell(3).setCellValue(spuCheckedOrgImageUrlCount);
                row.createCell(4).setCellValue(spuCheckedPngCount);
                row.createCell(5).setCellValue(spuCheckedNotPngCount);

                try {
                    // A non-recursive count of png and jpg files in the brand's server "org"
                    // directory. Any exception, such as a missing directory, writes 0 instead of
                    // aborting the report.
                    java.util.Collection<File> orgFileList = FileUtils.listFiles(new File(FirstImagePathUtils.getServerOrgFilePath(brandName)), new String[]{"png", "jpg"}, false);
                    row.createCell(6).setCellValue(orgFileList.size());
                } catch (Exception e) {
                    row.createCell(6).setCellValue(0);
                }
                try {
                    // The same non-recursive count for the brand's converted "new" directory, also
                    // falling back to 0 on any exception.
                    java.util.Collection<File> newFileList = FileUtils.listFiles(new File(FirstImagePathUtils.getServerNewFilePath(brandName)), new String[]{"png", "jpg"}, false);
                    row.createCell(7).setCellValue(newFileList.size());
                } catch (Exception e) {
                    row.createCell(7).setCellValue(0);
                }
            }
            // The workbook is written only after every row is filled. An IOException from writing
            // or closing is rethrown as UncheckedIOException.
            wb.write(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }


}
