/*
 * Persists one order line as a JPA entity in table order_t, identified by a generated UUID string
 * and unique per combination of platform, orderId and outerSkuid. Both date fields are written to
 * JSON as yyyy-MM-dd HH:mm:ss in GMT+8, and three transient string fields carry query filters that
 * are never stored.
 */
package tech.evrivia.standard.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.GenericGenerator;

/**
 * The unique index means saving a second row with the same platform, orderId and outerSkuid fails
 * at the database; equality uses only id, so two items not yet saved, both with a null id, compare
 * equal.
 */
@NoArgsConstructor
@Entity
@Table(name = "order_t", indexes = {
        @Index(name = "di_platform_order_uidx", columnList = "platform,orderId,outerSkuid", unique = true),
        @Index(name = "di_lastUpdatedDate_idx", columnList = "lastUpdatedDate", unique = false)})
@Data
@EqualsAndHashCode(of = "id")
public class OrderItem extends AuditFieldSet {
    @Id
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    private Integer orderStatus;// 订单状态

    private String stockStatus;// 库存状态
    private String liuhuoStatus;// 流货状态
    private String purchasingStatus;// 采购状态

    private String shopDistributionOrder;// 调拨单号
    private String buyerDistribution;// 采购调拨单号

    private String lockOrderStatus;// 锁单状态
    private String remarks;// 备注

    @Temporal(TemporalType.TIMESTAMP)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", locale = "zh", timezone = "GMT+8")
    private Date createDate;// 创建时间
    private String firstImage;// 第一张图片
    // orderId and platform are non-null columns and also part of the unique key, so both must be
    // set before saving.
    @Column(nullable = false)
    private String orderId;// 订单号
    private String orderReferenceNumber;// 订单参考号
    private String brandName;// 品牌名称
    private String gender;// 性别
    private String cateLv1name;// 分级名称1
    private String cateLv2name;// 分级名称2
    private String mpn;// 模特编号
    private String spuDetailUrl;// spu商品页面
    private String spuDetailUrlZh;// spu中文商品页面
    private String outerSkuid;// 店铺sku id
    private String productId;// 商品id/货号
    private Integer quantity;// 数量
    private String skuSize;// sku尺码
    private String price;// 单价
    private String productName;// 商品编码
    private String shopDistributionSpu;// 店铺配货spu
    @Column(nullable = false)
    private String platform;// 平台
    private String expressName;// 快递公司
    private String expressNum;// 快递单号

    @Temporal(TemporalType.TIMESTAMP)
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", locale = "zh", timezone = "GMT+8")
    private Date consignTime;// 发货时间

    private String orderAfterSaleId;// 售后id
    private String orderCustomerId;// 客户id
    private String customerName;// 姓名
    private String customerPhone;// 手机号
    private String customerAddress;// 地址


    /** 查询条件 */
    @Transient
    private String orderIds;

    // These range strings are transient like orderIds: JPA never maps them to columns, so they
    // only carry filter values on the object itself.
    @Transient
    private String createDateRange;

    @Transient
    private String consignTimeRange;
}
