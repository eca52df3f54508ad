/*
 * Holds REST endpoints for SPU images, reached under the inherited "service" prefix. They list
 * image URLs per type, upload an image, reset image flags for given ids and delete image files on
 * disk for the SPUs matching a query. They also start a background JPG download, stream an Excel
 * statistics file and collect SPUs of a source that are not yet downloaded. On-disk paths come
 * from the configured root path combined with each SPU through MCImageUtils.
 */
package tech.evrivia.controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

import tech.evrivia.constant.ImageConstant;
import tech.evrivia.image.vo.ImageFormVo;
import tech.evrivia.service.SpuFirstPageImageSettingService;
import tech.evrivia.service.SpuImageService;
import tech.evrivia.service.image.ImageComponent;
import tech.evrivia.service.image.ImageFactory;
import tech.evrivia.service.image.ImageTypeEnum;
import tech.evrivia.standard.dao.SpuItemRepo;
import tech.evrivia.standard.model.SpuItem;
import tech.evrivia.standard.util.SpuUtils;
import tech.evrivia.standard.vo.SpuItemVO;
import tech.evrivia.util.MCImageUtils;

@RestController
public class SpuImageRestController extends BaseRestController{
	
	private static final Logger log = LoggerFactory.getLogger(SpuImageRestController.class);
	
	@Resource
	SpuItemRepo spuRepo;
	
	@Resource
	SpuImageService spuImageService;
	
	/**
	 * Root directory under which each SPU's image folders are resolved.
	 */
	@Value("${app.self.image.rootPath}")
	private String imageRootPath;
	
	@Resource
	protected ImageFactory imageFactory;
	
	@Resource
	private SpuFirstPageImageSettingService spuFirstPageImageSettingService;
	
	@GetMapping("/spus/{id}/images/alltype")
	public Map<String, ImageFormVo> getSpuAllImages( @PathVariable("id") String id){
		Map<String, ImageFormVo> map = new HashMap<>();
		
		SpuItem spu = spuRepo.getOne(id);
		// Adds one entry per ImageTypeEnum constant, keyed by its code.
		for(ImageTypeEnum imageTypeEnum : ImageTypeEnum.values()){
			ImageComponent imageComponent = imageTypeEnum.getImageComponent();
			
			ImageFormVo imageFormVo = new ImageFormVo();
			imageFormVo.setTitle(imageTypeEnum.getTitle());
			imageFormVo.setCode(imageTypeEnum.getCode());
			imageFormVo.setDesc(imageTypeEnum.getDescription());
			// If one type fails, it gets an empty URL list rather than failing the whole response.
			try {
				imageFormVo.setImageUrlList(imageComponent.getImageUrlList(spu, false));
			}catch(Exception e) {
				imageFormVo.setImageUrlList(new ArrayList<>());
			}
			
			map.put(imageTypeEnum.getCode(), imageFormVo);
		}
		return map;
	}
	
	@PostMapping(value = "/spus/{id}/images/{type}", consumes = "multipart/form-data")
	public Map<String, Object> addSpuImage(@PathVariable("id") String id, @PathVariable("type") String type,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, Object> map = new HashMap<>();
		Optional<SpuItem> spuOp = spuRepo.findById(id);
		if(spuOp.isPresent()) {
			MultipartFile imgFile = ((MultipartHttpServletRequest) request).getFiles("file").get(0);
			// Reports the component's upload return value under "result". The map stays empty when
			// the id is unknown.
			map.put("result", imageFactory.makeImageComponent(ImageTypeEnum.getImageTypeEnum(type)).uploadFile(spuOp.get(), imgFile));
			spuRepo.save(spuOp.get());
		}
		return map;
	}
	
	@PostMapping("/spus/batch/cleanPangeImage/{flag}")
	public void cleanPangeImage(@PathVariable("flag") Boolean flag, @RequestBody String ids) {
		// The body is a comma-separated id list, each id trimmed: "a, b" becomes ["a","b"].
		List<String> idList = Arrays.asList(StringUtils.split(ids, ',')).stream().map(s -> StringUtils.trim(s)).collect(Collectors.toList());
		spuRepo.cleanPangeImage(idList, flag);
	}
	
	
	@PostMapping("/spus/cleanImageGroup/{path}")
	public void cleanImageGroup(@ModelAttribute SpuItemVO spuItemVO, @PathVariable("path") String folder) {
		Specification<SpuItem> spec = SpuUtils.buildQuerySpec(spuItemVO);
		int size = 100;
		int page = 0;
		
		Page<SpuItem> items = null;
		do {
			// The post-increment means the first call fetches page 0. The loop runs until the page
			// is the last one.
			items = spuRepo.findAll(spec, PageRequest.of(page++, size));
			items.getContent().stream().forEach(spuItem -> {
				// 删除图片对应的目录下的所有文件
				if(StringUtils.equals("all", folder)) {
					
					// An empty folder name gives the SPU's whole image directory, which is removed
					// recursively.
					String imageSeverRootPath = MCImageUtils.getSpuServerImagePathByFolder(imageRootPath, spuItem, "");
					File imageSeverRootPathDir = new File(imageSeverRootPath);
					if(imageSeverRootPathDir.exists()) {
						try {
							FileUtils.deleteDirectory(new File(imageSeverRootPath));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				else {
					// 只删除图片地址 如 real
					String imageSeverRootPath = MCImageUtils.getSpuServerImagePathByFolder(imageRootPath, spuItem, folder);
					File imageSeverRootPathDir = new File(imageSeverRootPath);
					// The SPU's base image directory; the target folder must resolve inside it
					// before anything is deleted.
					File spuImageBaseDir = new File(MCImageUtils.getSpuServerImagePathByFolder(imageRootPath, spuItem, ""));
					
					// A folder that resolves outside the base, such as one climbing up with "..",
					// is skipped.
					if(isWithinFolder(spuImageBaseDir, imageSeverRootPathDir) && imageSeverRootPathDir.exists()) {
						// Only png and jpg files directly inside the folder are listed, not those
						// in subfolders.
						Collection<File> imageFileList = FileUtils.listFiles(imageSeverRootPathDir, new String[] {"png","jpg"}, false);
						if(imageFileList !=null && imageFileList.size() > 0) {
							Iterator<File> fileIterator = imageFileList.iterator();
							while(fileIterator.hasNext()) {
								try {
									// Each failed deletion is printed, and the loop goes on with
									// the next file.
									FileUtils.forceDelete(fileIterator.next());
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			});
		}while(!items.isLast());
	}
	
	/**
	 * Canonical paths resolve ".." and links. Path.startsWith compares whole name elements, so
	 * "/img/ab" is not inside "/img/a". An IOException returns false, which blocks deletion.
	 */
	private static boolean isWithinFolder(File baseDir, File dir) {
		try {
			return dir.getCanonicalFile().toPath().startsWith(baseDir.getCanonicalFile().toPath());
		} catch (IOException e) {
			return false;
		}
	}
	
	@PostMapping("/spus/downloadJPGImage")
	public Map<String, String> downloadJPGImage(@RequestBody Map<String, String> request){
		
		Map<String, String> map = new HashMap<>();
		// Values are read from the JSON body; a missing key gives null.
		String spuId = request.get("spuId");
		String brandName = request.get("brandName");
		String mpn = request.get("mpn");
		String source = request.get("source");
		// 开始后台下载
		new Thread(new Runnable() {
			@Override
			public void run() {
				spuFirstPageImageSettingService.downloadJPGImage(spuId, mpn, brandName, source);
			}
		}).start();
		
		map.put("message", "开始后台下载");
		return map;
	}

	@GetMapping("/spu/exportFirstImageStatistic")
	public void exportFirstImageStatistic(HttpServletResponse response) {
		log.info("开始导出SPU的首图统计excel数据");
		try (OutputStream out = response.getOutputStream()) {
			// The statistics file is generated first, then copied to the response in 1024-byte
			// chunks.
			File file = spuFirstPageImageSettingService.generateFirstImageStatisticsByBrand();
			response.setHeader("Content-Disposition", "attachment; filename=Statistics.xls");
			response.setContentType("application/vnd.ms-excel; charset=utf-8");
			try (InputStream in = new FileInputStream(file)) {
				int len = 0;
				byte[] buffer = new byte[1024];
				// read returns -1 at the end of the stream, which stops the loop.
				while ((len = in.read(buffer)) > 0){
					out.write(buffer, 0, len);
					out.flush();
				}
				out.flush();
			}
		} catch (IOException e) {
			// IO errors are only logged, so the client may receive a partial file.
			log.error("导出爬虫数据异常", e);
		}

	}
	
	@GetMapping("/spu/cDownloadImages")
	public String cDownloadImages(String source) {
		int page = 0;
		int size = 50;
		List<String> idList = new ArrayList<>();
		List<String> idMpnList = new ArrayList<>();
		
		// Walks pages of 50 SPUs for the source until the last page; an empty first page also
		// counts as last.
		while(true) {
			Page<SpuItem> spus = spuRepo.findBySource(source, PageRequest.of(page, size));
			spus.forEach(spu -> {
				// Keeps SPUs the service reports as not downloaded, recording each as "id---mpn":
				// id "42" with MPN "X1" gives "42---X1".
				if(!spuImageService.isCDownload(spu)) {
					idList.add(spu.getId());
					idMpnList.add(spu.getId() + ImageConstant.SPU_SPACE_SPLIT +  spu.getMpn());
				}
			});
			if(spus.isLast()) {
				break;
			}
			page++;
		}
		if(idList != null && idList.size() > 0) {
			// Resets the flag with false only when at least one SPU was collected.
			spuRepo.cleanPangeImage(idList, false);
		}
		// Returned as the list's text form, e.g. "[42---X1, 43---Y2]".
		return idMpnList.toString();
	}
	
}
