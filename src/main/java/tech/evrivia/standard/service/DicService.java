/*
 * Reads and writes dictionary values keyed by platform and key, with reads cached under "dicitems"
 * and writes evicting the same entry so the next read reloads from the repository. The typed
 * getters all fetch through the injected self reference, so the call passes the Spring proxy and
 * the cache applies; a plain this call would skip it. Each getter returns its default when the
 * value is null or empty, and the numeric getters also return it when the trimmed text does not
 * parse.
 */
package tech.evrivia.standard.service;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

import tech.evrivia.standard.dao.DicItemRepo;
import tech.evrivia.standard.model.DicItem;

@Service
public class DicService {

	private static final Logger log = LoggerFactory.getLogger(DicService.class);
	
	/**
	 * Self-reference through the Spring proxy, needed so internal calls to the cached getValue hit
	 * the cache.
	 */
	@Resource
	DicService self;
	
	@Resource
	DicItemRepo dicItemRepo;
	
	private Map<String,String> dicMap = new HashMap<String,String>(4);
	
	/**
	 * The cache key is the pair of platform and key. Returns null when no row exists.
	 */
	@Cacheable(value="dicitems",key="{#platform, #key}")
	public String getValue(String platform,String key) {
		// A missing row maps to null, which the typed getters treat as absent.
		return dicItemRepo.findByPlatformAndKey(platform,key).map(i->i.getValue()).orElse(null);
	}
	
	public String getString(String platform,String key,String defaultValue) {
		String value = self.getValue(platform,key);
		// StringUtils.isEmpty counts only null and "" as empty, so whitespace such as "  " is
		// returned as is rather than replaced by the default.
		if(!StringUtils.isEmpty(value)) {
			return value;
		}else {
			return defaultValue;
		}
	}
	
	public float getFloat(String platform,String key,float defaultValue) {
		String value = self.getValue(platform,key);
		if(!StringUtils.isEmpty(value)) {
			try {
				// Trimming first lets padded values parse, e.g. " 1.5 " gives 1.5f; text like
				// "abc" is logged and the default returned.
				return Float.parseFloat(StringUtils.trim(value));
			}catch(NumberFormatException e) {
				log.error("数据字典[key={},{}]获取到的值[value={}]无法转换成浮点型数字",platform,key,value);
				return defaultValue;
			}
		}else {
			return defaultValue;
		}
	}
	
	public int getInt(String platform,String key,int defaultValue) {
		String value = self.getValue(platform,key);
		if(!StringUtils.isEmpty(value)) {
			try {
				return Integer.parseInt(StringUtils.trim(value));
			}catch(NumberFormatException e) {
				log.error("数据字典[key={},{}]获取到的值[value={}]无法转换成整型数字",platform,key,value);
				return defaultValue;
			}
		}else {
			return defaultValue;
		}
	}
	
	public boolean getBoolean(String platform,String key,boolean defaultValue) {
		String value = self.getValue(platform,key);
		if(!StringUtils.isEmpty(value)) {
			try {
				// parseBoolean gives true only for "true" in any case; any other non-empty text,
				// e.g. "yes", yields false rather than the default.
				return Boolean.parseBoolean(StringUtils.trim(value));
			}catch(NumberFormatException e) {
				log.error("数据字典[key={},{}]获取到的值[value={}]无法转换成布尔型",platform,key,value);
				return defaultValue;
			}
		}else {
			return defaultValue;
		}
	}
	
	/**
	 * Looks up the in-memory map under the combined key "platform,type".
	 */
	public String getValueOld(String platform,String type) {
		String key = platform + "," + type;
		return dicMap.get(key);
	}
	
	/**
	 * Evicting the same platform and key pair that getValue caches under keeps later reads from
	 * returning the old value.
	 */
	@CacheEvict(value="dicitems",key="{#platform, #key}")
	public void save(String platform,String key,String value) {
		// Updates the value of an existing row, or builds a new item when none is found, then
		// saves either one.
		DicItem toSaveItem = dicItemRepo.findByPlatformAndKey(platform, key)
				.map(item->{
					item.setValue(value);
					return item;
				}).orElse(new DicItem(platform,key,value));
		dicItemRepo.save(toSaveItem);
	}
}
