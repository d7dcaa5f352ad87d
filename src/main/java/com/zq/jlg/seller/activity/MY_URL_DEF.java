/*
 * Holds the endpoint table of the seller app: each static field pairs a numeric api code with an
 * HTTP method and a server path. A request is sent with one of these fields, and the handler that
 * gets its reply matches msg.what against getApiCode(), as LoginActivity does for login, regDevice
 * and getSeller. Codes must therefore differ wherever one screen has to tell two replies apart.
 * Different codes on the same path let one screen run two queries of one endpoint and route their
 * replies separately.
 */
package com.zq.jlg.seller.activity;

import com.zq.core.network.HttpMethod;
import com.zq.core.network.URL_DEF;

public class MY_URL_DEF extends URL_DEF {
	/**
	 * Code 1 is what LoginActivity matches to recognise the login reply.
	 */
	public static URL_DEF login=new URL_DEF(1, HttpMethod.POST, "/account/User/login");//登录
	public static URL_DEF uploadFileItem=new URL_DEF(1001, HttpMethod.POST, "/file/FileItem/uploadByte_byteIn");
	public static URL_DEF reg=new URL_DEF(2, HttpMethod.POST, "/account/User/reg");//注册
	/**
	 * Sent as PUT; the _id in its reply is what LoginActivity stores as deviceId.
	 */
	public static URL_DEF regDevice=new URL_DEF(3, HttpMethod.PUT, "/common/Device/save");
	
	/**
	 * getArea1 and getArea2 share one path but use codes 4 and 5, so the replies of two area
	 * queries can be routed apart; getProductType1 and getProductType2 below do the same with 7
	 * and 8.
	 */
	public static URL_DEF getArea1=new URL_DEF(4, HttpMethod.GET, "/common/Area/query");
	public static URL_DEF getArea2=new URL_DEF(5, HttpMethod.GET, "/common/Area/query");

	public static URL_DEF getSeller=new URL_DEF(6, HttpMethod.GET, "/crm/Seller/getSeller");
	
	/**
	 * The product-type writes use 701 and 702, apart from the query codes 7 and 8 on the same
	 * resource, so a write reply never matches a query case.
	 */
	public static URL_DEF deleteProductType=new URL_DEF(701, HttpMethod.POST, "/product/ProductType/del");
	public static URL_DEF saveProductType=new URL_DEF(702, HttpMethod.PUT, "/product/ProductType/save");
	public static URL_DEF getProductType1=new URL_DEF(7, HttpMethod.GET, "/product/ProductType/query");
	public static URL_DEF getProductType2=new URL_DEF(8, HttpMethod.GET, "/product/ProductType/query");
	/**
	 * getProductInfoOne and getProductInfo both use code 9, so a handler that matches on the code
	 * alone cannot tell their replies apart.
	 */
	public static URL_DEF getProductInfoOne=new URL_DEF(9, HttpMethod.GET, "/product/ProductInfo/getProductInfo");
	public static URL_DEF getProductInfo=new URL_DEF(9, HttpMethod.GET, "/product/ProductInfo/query");
	public static URL_DEF saveProductInfo=new URL_DEF(901, HttpMethod.PUT, "/product/ProductInfo/save");
	public static URL_DEF deleteProductInfo=new URL_DEF(902, HttpMethod.POST, "/product/ProductInfo/del");
	public static URL_DEF getImage=new URL_DEF(10, HttpMethod.GET, "/s_img/");
	
	/**
	 * getProductsNoDir and getProductInfoByPid share code 11 as well, with different paths.
	 */
	public static URL_DEF getProductsNoDir=new URL_DEF(11, HttpMethod.GET, "/product/ProductInfo/getProductsNoDir");
	public static URL_DEF getProductInfoByPid=new URL_DEF(11, HttpMethod.GET, "/product/ProductInfo/getProductsByDirId");
	
	public static URL_DEF uploadMyIcon=new URL_DEF(12, HttpMethod.POST, "/account/User/saveMyIcon_byteIn");
	
	public static URL_DEF getLoginUserInfo=new URL_DEF(13, HttpMethod.GET, "/account/User/myInfo");
	public static URL_DEF saveLoginUserInfo=new URL_DEF(14, HttpMethod.PUT, "/account/User/saveMyInfo");
	
	public static URL_DEF orderConfirm=new URL_DEF(15, HttpMethod.POST, "/order/OrderInfo/booking");
	
	public static URL_DEF getService=new URL_DEF(16, HttpMethod.GET, "/product/ServiceInfo/getAllServiceBySeller");

	public static URL_DEF sellerOrderList=new URL_DEF(17, HttpMethod.GET, "/order/OrderInfo/sellerOrderList");

	public static URL_DEF getSystemTime=new URL_DEF(18, HttpMethod.GET, "/common/Setting/getSystemTime");
	public static URL_DEF getOrderInfo=new URL_DEF(19, HttpMethod.GET, "/order/OrderInfo/query");
	public static URL_DEF acceptOrder=new URL_DEF(20, HttpMethod.PUT, "/order/OrderInfo/accept");
	public static URL_DEF rejectOrder=new URL_DEF(21, HttpMethod.PUT, "/order/OrderInfo/reject");
	public static URL_DEF sendOrder=new URL_DEF(24, HttpMethod.PUT, "/order/OrderInfo/send");

	public static URL_DEF saveOptinion=new URL_DEF(29, HttpMethod.PUT, "/cms/Opinion/save");
	// IM
	public static URL_DEF getMyChats=new URL_DEF(30, HttpMethod.GET, "/im/ChatRecord/getMyChats");
	public static URL_DEF getChatLastMsg=new URL_DEF(31, HttpMethod.GET, "/im/ImMsg/getChatLastMsg");
	public static URL_DEF getMyNewMsgCount=new URL_DEF(32, HttpMethod.GET, "/im/ImMsg/getMyNewMsgCount");
	public static URL_DEF setMsgRead=new URL_DEF(33, HttpMethod.PUT, "/im/ImMsg/setMsgRead");

	public static URL_DEF setServiceState=new URL_DEF(22, HttpMethod.PUT, "/product/ServiceInfo/setServiceState");
	public static URL_DEF saveServiceBySeller=new URL_DEF(23, HttpMethod.PUT, "/product/ServiceInfo/saveServiceBySeller");

	public static URL_DEF getStoreTotal=new URL_DEF(25, HttpMethod.GET, "/order/OrderInfo/getStoreTotal");

	public static URL_DEF getComment=new URL_DEF(26, HttpMethod.GET, "/order/OrderComment/queryBySeller");

	public static URL_DEF saveSeller=new URL_DEF(27, HttpMethod.PUT, "/crm/Seller/save");

	public static URL_DEF getOrderStatistics=new URL_DEF(28, HttpMethod.GET, "/order/OrderInfo/getOrderStatistics");
	
	public static URL_DEF getHistoryCash=new URL_DEF(34, HttpMethod.GET, "/money/MoneyPool/getHistoryCash");
	public static URL_DEF getRestMoney=new URL_DEF(35, HttpMethod.GET, "/money/MoneyPool/getRestMoney");
	public static URL_DEF applyforCash=new URL_DEF(36, HttpMethod.PUT, "/money/MoneyPool/applyforCash");
	public static URL_DEF setCashPassword=new URL_DEF(37, HttpMethod.PUT, "/crm/Seller/setCashPassword");
	public static URL_DEF setSellerBank=new URL_DEF(38, HttpMethod.PUT, "/crm/Seller/setBank");

	/**
	 * Same path as sellerOrderList but code 39 instead of 17, so a search reply is routed apart
	 * from a plain list reply.
	 */
	public static URL_DEF searchOrderInfo=new URL_DEF(39, HttpMethod.GET, "/order/OrderInfo/sellerOrderList");
	public static URL_DEF getCheckCode=new URL_DEF(40, HttpMethod.GET, "/account/User/getCheckCode");//用户手机款获取校验码
	/**
	 * Shares code 40 with getCheckCode, so the user and seller check-code replies cannot be told
	 * apart by code.
	 */
	public static URL_DEF getSellerCheckCode=new URL_DEF(40, HttpMethod.GET, "/crm/Seller/getCheckCode");//商家手机款获取校验码

	public static URL_DEF getUserBaseInfo=new URL_DEF(42, HttpMethod.GET, "/account/User/getBaseInfo");
	
}
