package com.garvolio.oops.common.pojo;

/**
 * <pre>
 * 请求订单号信息
 * </pre>
 */
public class OrderInfo extends com.garvolio.oops.common.pojo.Resp {

	/**
	 * 支付类型 0:支付宝 1:微信支付
	 */
	public int order_paytype = 0;
	/**
	 * 订单号
	 */
	public String order_no = "";
	/**
	 * 金额
	 */
	public float order_money = 0;
	/**
	 * 订单标题<br/>
	 * 商品的标题/交易标题/订单标题/订单关键字等。该参数最长为128字节。因参数中含有中文，传输中需要urlencode
	 */
	public String order_title = "";
	/**
	 * 订单描述<br/>
	 * 对一笔交易的具体描述信息。如果是多种商品，请将商品描述字符串累加传给body。
	 */
	public String order_description = "";
	/**
	 * 快速支付的签名
	 */
	public String order_sign = "";
}
