/*
 * Maps an image folder name to the matching flag on an SpuImageStatusRelation and sets it. Any
 * other name leaves the relation unchanged.
 */
package tech.evrivia.util;

import tech.evrivia.standard.model.SpuImageStatusRelation;

public final class SpuImageUtils {
	public static void setSpuImageStatus(SpuImageStatusRelation spuImageStatusRelation, String type, boolean status) {
		// A null type throws NullPointerException from the string switch.
		switch (type) {
		case "orgJpgImage":
			spuImageStatusRelation.setHasOrgFirstImage(status);
			break;
		case "orgServerJpgImage":
			spuImageStatusRelation.setHasOrgServerImage(status);
			break;
		case "firstImage":
			spuImageStatusRelation.setHasPngImage(status);
			break;
		case "real":
			spuImageStatusRelation.setHasRealImage(status);
			break;
		default:
		}
	}

}
