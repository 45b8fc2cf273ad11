package com.sybevik.jianshu.entity;

/**
 * 简书钱包
 */
public class JianShuBalanceResponse {

	/**
	 * 当前余额
	 */
	public long balance;

	/**
	 * 简书绑定的手机号
	 */
	public String mobile_number;

	/**
	 * 绑定好的支付宝账户
	 */
	public AlipayInfo alipay;

	/**
	 * Static, so it can be created without an enclosing response instance.
	 */
	public static class AlipayInfo{
		/**
		 * alipay account
		 */
		public String name;
		/**
		 * alipay account identifer
		 */
		public String uid;
	}

}
