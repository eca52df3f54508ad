/*
 * JPA entity listing a product that had no category mapping for a target platform, built from a
 * SpuItem by the static from factory. The factory copies the brand, part number, name, four
 * category levels and source platform, records the destination, and turns the gender enum into a
 * Chinese label. The id comes from a database identity column, and createdDate defaults to the
 * moment of construction.
 */
package tech.evrivia.standard.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "uncatemapping_spu_t", indexes = {
		@Index(name = "ucmspu_mpn_brandName_uidx", columnList = "mpn,brandName", unique = false),
		@Index(name = "ucmspu_brandName_idx", columnList = "brandName", unique = false),
		@Index(name = "ucmspu_desPlatform_idx", columnList = "desPlatform", unique = false),
		@Index(name = "ucmspu_createdDate_idx", columnList = "createdDate", unique = false)
})
@Data
public class UnCateMappingSpuItem {
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String gender;
	private String cateLv1Name;
	private String cateLv2Name;
	private String cateLv3Name;
	private String cateLv4Name;
	@Column(nullable = false)
	private String brandName;

	@Column(length = 40)
	private String srcPlatform;

	@Column(nullable = false, length = 40)
	private String mpn;

	private String name;	//商品名

	/**
	 * 目标平台
	 */
	@Column(length = 40)
	private String desPlatform;
	// Serialized to JSON as year-month-day hour:minute:second text in GMT+8, whatever the server's
	// time zone.
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", locale = "zh", timezone = "GMT+8")
	private Date createdDate = new Date();

	public static final UnCateMappingSpuItem from(SpuItem spu, String desPlatform) {
		UnCateMappingSpuItem s = new UnCateMappingSpuItem();
		s.setBrandName(spu.getBrandName());
		s.setMpn(spu.getMpn());
		s.setName(spu.getName());

		s.setCateLv1Name(spu.getCateLv1Name());
		s.setCateLv2Name(spu.getCateLv2Name());
		s.setCateLv3Name(spu.getCateLv3Name());
		s.setCateLv4Name(spu.getCateLv4Name());
		s.setDesPlatform(desPlatform);
		s.setSrcPlatform(spu.getSource());

		// Only men, women and kids get a label; any other constant leaves gender null. A null
		// gender makes this switch throw NullPointerException.
		switch (spu.getGender()) {
			case men:
				s.setGender("男士");
				break;
			case women:
				s.setGender("女士");
				break;
			case kids:
				s.setGender("儿童");
				break;
			default:
				break;
		}
		return s;
	}
}
