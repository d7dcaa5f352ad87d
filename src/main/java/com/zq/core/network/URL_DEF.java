/*
 * Describes one API endpoint by path, handler code and HTTP verb, and builds its full address from
 * a server domain read from the seller.domain system property.
 */
package com.zq.core.network;

public class URL_DEF {
	public static String domain = System.getProperty("seller.domain", "203.0.113.10");
	/**
	 * Computed once at class load, so later changes to domain do not reach baseUrl or imageUrl.
	 */
	public static String baseUrl = "http://"+domain+":8001";
	public static String servicerBase = "/services/api";
	public static String imageUrl =baseUrl+"/s_img/";

	public String value;
	public int apiCode;
	public HttpMethod type;
	
	
	public URL_DEF() {

	}
	public URL_DEF(int apiCode,HttpMethod type,String value) {
		this.value = value;
		this.apiCode = apiCode;
		this.type = type;
	}

	public int getApiCode() {
		return apiCode;
	}
	
	public HttpMethod getType() {
		return type;
	}
	
	public String getValue() {
		return baseUrl + servicerBase + value;
	}
	
	public String getWebSocketValue(){
        return type.name().toLowerCase()+"/"+value;
	}
}
