package com.garvolio.oops.common.pojo;

/**
 * <pre>
 * 和内购相关的数据
 * </pre>
 *
 */
public class Goods extends Resp {
	/**
	 * 商品类型 type=0,金额 =1,话费
	 */
	public int type;
	/**
	 * 商品id
	 */
	public int id;
	/**
	 * 商品订单号
	 */
	public String orderId;
}
