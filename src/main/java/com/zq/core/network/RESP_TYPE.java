/*
 * Codes put into Message.arg1 for a request's stage or outcome; BEFORE is -1 and the rest match
 * HTTP status numbers.
 */
package com.zq.core.network;

	public enum RESP_TYPE{
		BEFORE(-1),
		SUCCESS(200),
		ERROR(500),
		NOT_LOGIN(401),
		CAN_NOT_ACCESS(403),
		OPEATE_ERROR(400);//操作错误
		private int code;

		RESP_TYPE(int code){
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
