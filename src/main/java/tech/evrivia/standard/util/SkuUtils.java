/*
 * Holds SKU helpers: detecting SKUs by a marker text in their color, trimming size text, and
 * compiled size-format patterns.
 */
package tech.evrivia.standard.util;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import tech.evrivia.standard.model.SkuItem;

public class SkuUtils {

	/**
	 * Matches a size pair joined by "-" or "=", each one or two digits with an optional single
	 * decimal and region, e.g. "38.5 IT = 39 FR - Low stock".
	 */
	static Pattern SKU_SIZE_PATTERN1 = Pattern.compile(" *(\\d{1,2}((\\.)\\d{1})?) *(IT|FR|EU|UK|US)? *(-|=) *(\\d{1,2}((\\.)\\d{1})?) *(IT|FR|EU|UK|US)? *(- *(Low stock|One left|trouver en boutique))? *");
	static Pattern SKU_SIZE_PATTERN2 = Pattern.compile(" *(\\d{1,2}((\\.)\\d{1})?) *-? *(IT|FR|EU|UK|US)? *(- *(Low stock|One left|trouver en boutique))? *");
	/**
	 * Matches letter sizes such as "M", "XXL" or "2XL", with an optional stock note.
	 */
	static Pattern SKU_SIZE_PATTERN3 = Pattern.compile(" *(\\d?X*(S|M|L)) *-? *(- *(Low stock|One left|trouver en boutique))? *");
	/**
	 * Matches two- or three-digit lengths with a dot or comma decimal and optional cm unit, e.g.
	 * "GUCCI 85,5 cm".
	 */
	static Pattern SKU_SIZE_PATTERN4 = Pattern.compile(" *(GUCCI)? *(\\d{2,3}((\\.|,)\\d{1})?) *(cm|CM)? *(- *(Low stock|One left|trouver en boutique))? *");
	
	public static boolean isDaiGouSku(SkuItem sku) {
		return StringUtils.contains(sku.getColor(), "代购");
	}	
	
	public static String formatSize(String size) {
		// StringUtils.trim returns null for null input.
		return StringUtils.trim(size);
	}
	
	public static void main(String[] args) {
		System.out.println(formatSize("90"));
		System.out.println(formatSize("100"));
	}
	
}
