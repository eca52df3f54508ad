/*
 * JPA entity recording one product sync attempt per row, keyed by a generated UUID string. It
 * stores a snapshot of the brand, part number, category, price and stock, plus the target
 * platform, outcome status, message and action. Indexes back lookups by part number, brand with
 * status, platform with status, and creation date.
 */
package tech.evrivia.standard.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * 商品更新记录.
 */
@Entity
@Table(name = "spu_sync_log_t", indexes = {
		@Index(name = "ssl_mpn_idx", columnList = "mpn", unique = false),
		@Index(name = "ssl_brandName_status_idx", columnList = "brandName,status", unique = false),
		@Index(name = "ssl_platform_status_idx", columnList = "platform,status", unique = false),
		@Index(name = "ssl_createdDate_idx", columnList = "createdDate", unique = false)
})
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class SpuSyncLog extends AuditFieldSet {
	public static final short STATUS_INIT = -1;	//初始状态
	public static final short STATUS_SUCCESS = 0;	//更新成功
	public static final short STATUS_FAIL = 1;	//更新失败
	public static final short STATUS_PART_FAIL = 2;	//部分平台更新失败

	// Equality and hash code use only this id, so two unsaved entities whose ids are both null
	// compare equal.
	@Id
	@GeneratedValue(generator = "idGenerator")
	@GenericGenerator(name = "idGenerator", strategy = "uuid")
	private String id;

	private String brandName;
	@Column(length = 40)
	private String mpn;

	private SpuItem.Gender gender;

	private String cateLv1Name;
	private String cateLv2Name;
	private String name;    //商品名

	@Column(precision = 17, scale = 2)
	private Float origPrice;
	private Integer skuStock;


	@Column(length = 40)
	private String platform;
	private Short status;
	@Column(length = 1200)
	private String msg;   //错误信息

	// Stored as the constant's name rather than its ordinal, so reordering Action does not change
	// saved rows. Every name must fit in 16 characters; the longest, UPDATE_DETIAL, has 13.
	@Enumerated(EnumType.STRING)
	@Column(length = 16)
	private Action action;  //动作

	/**
	 * 是否优先
	 */
	@Column(nullable = false, columnDefinition = "bit default b'0'")
	private Boolean priorFlag;

	@Column(length = 40)
	private String source;

	/**
	 * 查询按创建时间段看
	 */
	@Transient
	private String queryDateRange;

	public enum Action {
		NEW, UPDATE_STOCK, UPDATE_PRICE, UPDATE_IMAGE, UPDATE_TITLE, UPDATE_DETIAL, OFFLINE
	}
}
