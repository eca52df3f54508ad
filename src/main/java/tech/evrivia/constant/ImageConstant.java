/*
 * Shared string constants for image folder names, request operation codes and separators, read by
 * the SPU image controllers.
 */
package tech.evrivia.constant;

public final class ImageConstant {
	
	/**
	 * Stands in for a space in a source value: "ABC---Corp" is read back as "ABC Corp". It also
	 * joins an id to an MPN, as in "42---X1".
	 */
	public static final String SPU_SPACE_SPLIT = "---";
	
	public static final String BRAND_AND_MPN_SPLIT = "-----";
	
	public static final String IMAGE_SERVER = "server";
	
	public static final String IMAGE_ORG_SERVER_JPG_IMAGE = "orgServerJpgImage";
	
	public static final String IMAGE_DIR_REAL = "real";

	public static final String IMAGE_ORG_FIRST_IMAGE = "orgJpgImage";

	public static final String IMAGE_ORG_FIRST_IMAGE_ORG = "orgJpgImageOrg";

	public static final String IMAGE_FIRST_PNG = "firstImage";

	/**
	 * Format pattern for size-named folders: "800" gives "800Png".
	 */
	public static final String IMAGE_SIZE = "%sPng";

	public static final String IMAGE_FIRST_800_PNG = String.format(IMAGE_SIZE, "800");

	public static final String IMAGE_FIRST_1500_PNG = String.format(IMAGE_SIZE, "1500");

	public static final String IMAGE_PERSON_IMAGE = "personImage";
	
	public static final String IMAGE_API_TYPE_DOWNLAOD = "D";

	public static final String IMAGE_API_TYPE_STATISTIC = "S";

	public static final String IMAGE_API_TYPE_CONVERT_PNG = "PNG";

	/**
	 * Image type names grouped into one array that callers can loop over.
	 */
	public static final String[] downloadImageTypes = {IMAGE_ORG_FIRST_IMAGE, IMAGE_ORG_SERVER_JPG_IMAGE, IMAGE_SERVER};

}
