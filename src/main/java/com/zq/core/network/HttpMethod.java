/*
 * Verbs doRequest can send; POST is its default when no method is stored.
 */
package com.zq.core.network;

public enum HttpMethod {
	POST,GET,PUT,DELETE;

}
