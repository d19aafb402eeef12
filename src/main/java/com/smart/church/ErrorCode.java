/*
 * Lists the server's error outcomes, each pairing a numeric error code with an HTTP status and a
 * description. getErrorCode turns a numeric code from a response into a constant through a map
 * that is filled on first use. The custom equals compares both numbers.
 */
package com.smart.church;

import java.util.HashMap;
import java.util.Map;

public enum ErrorCode {
	SUCCESS( 0, 200, "SUCCESS" ), INTERNAL_SERVER_ERROR( 100, 500, "INTERNAL_SERVER_ERROR" ), 
	UNAUTHORIZED( 1, 401, "UNAUTHORIZED" ), VALIDATION_EXCEPTION( 2, 400, "VALIDATION_EXCEPTION" ), 
	BASE_LICENCE_NOT_FOUND( 3, 409, "BASE_LICENCE_NOT_FOUND" ), USER_NOT_FOUND( 4, 409, "USER_NOT_FOUND" ), 
	LOGIN_PASSWORD_NOT_MATCHING( 5, 409, "LOGIN_PASSWORD_NOT_MATCHING" ), 
	PROFILE_NOT_FOUND( 6, 409, "PROFILE_NOT_FOUND" ), PERMISSION_NOT_FOUND( 7, 409, "PERMISSION_NOT_FOUND" ), 
	UNEXPECTED_EXCEPTION( 8, 409, "UNEXPECTED_EXCEPTION" ), CHURCH_NOT_FOUND( 9, 409, "CHURCH_NOT_FOUND" ), 
	USER_SETTING_NOT_FOUND( 10, 409, "USER_SETTING_NOT_FOUND" ), PROFILES_MAX_VALUE_REACHED( 11, 409, "PROFILES_MAX_VALUE_REACHED" ), 
	STATE_NOT_FOUND( 12, 409, "STATE_NOT_FOUND" ), WALL_POST_NOT_FOUND( 13, 409, "WALL_POST_NOT_FOUND" ), 
	WALL_POST_WAS_DELETED( 14, 409, "WALL_POST_WAS_DELETED" ), 
	ACCESS_DENIED_EXCEPTION( 17, 403, "ACCESS_DENIED_EXCEPTION" ), WAIT_APPROVED_EXCEPTION( 15, 403, "WAIT_APPROVED_EXCEPTION" ), 
	PROFILE_ROLE_NOT_FOUND_EXCEPTION( 18, 409, "PROFILE_ROLE_NOT_FOUND_EXCEPTION" ), USER_PROFILE_IS_FLAGGED_EXCEPTION( 19, 409, "USER_PROFILE_IS_FLAGGED_EXCEPTION" ), 
	OBJECT_EXISTS_IN_SYSTEM( 20, 409, "OBJECT_EXISTS_IN_SYSTEM" ), MISSING_CHURCH_HEADER( 21, 409, "MISSING_CHURCH_HEADER" ), 
	MISSING_PROFILE_IMAGE( 22, 409, "MISSING_PROFILE_IMAGE" ), EVENT_NOT_FOUND( 23, 409, "EVENT_NOT_FOUND" ), 
	INVALID_SELLER_ID( 24, 409, "INVALID_SELLER_ID" ), EVENT_WAS_DELETED( 25, 409, "EVENT_WAS_DELETED" ),
	INVALID_TOKEN( 26, 409, "INVALID_TOKEN" ), INVALID_OLD_PASSWORD( 27, 409, "INVALID_OLD_PASSWORD" ), 
	NEW_PASSWORD_NOT_MATCHING( 28, 409, "NEW_PASSWORD_NOT_MATCHING" ), 
	CSV_PARSE_NO_HEADERS( 91, 409, "CSV_PARSE_NO_HEADERS" ), CSV_PARSE_EXCEPTION( 92, 409, "CSV_PARSE_EXCEPTION" ), 
	DUPLICATE_REQUEST( 93, 409, "DUPLICATE_REQUEST" ), 	INVALID_DATETIME_RANGE( 94, 409, "INVALID_DATETIME_RANGE" ), 
	INVALID_GEO_ADDRESS( 95, 409, "INVALID_GEO_ADDRESS" ), UNSUPPORTED_TRANSFER_METHOD( 96, 409, "UNSUPPORTED_TRANSFER_METHOD" ),
	IMAGE_IMPORT_ERROR( 97, 409, "IMAGE_IMPORT_ERROR" ), EMPTY_FILE( 98, 409, "EMPTY_FILE" ), 
	NOT_SUPPORTED_FILE_FORMAT( 99, 409, "NOT_SUPPORTED_FILE_FORMAT" ),
	NOT_ACCEPTABLE( 403,  406, "FORBIDDEN" ), FORBIDDEN( 15, 403, "FORBIDDEN" ),
	INVALID_AMOUNT( 38, 200, "INVALID_AMOUNT" ), 
	INVALID_PAYPAL( 39, 200, "INVALID_PAYPAL" ), 
	NEEDS_TOTAL_AMOUNT_INVALID( 40, 200, "NEEDS_TOTAL_AMOUNT_INVALID" );
	
	
	/** error codes mapping */
	private static volatile Map<Integer, ErrorCode> mErrorCodeMapping;
	
	private int mErrorCode;
	private int mHttpCode;
	private String mDescription;
	
	private ErrorCode(int errorCode, int httpCode, String description) {
		this.mErrorCode = errorCode;
		this.mHttpCode = httpCode;
		this.mDescription = description;
	}

	public static ErrorCode getErrorCode( int errorCode ) {
		// Two threads may both find this null and each build a map, but each assignment is a
		// complete map with the same contents, so either one will serve.
		if( mErrorCodeMapping == null ) {
			initMapping( );
		}
		// Returns null for a code no constant declares, such as 16, so callers must handle an
		// unknown result.
		return mErrorCodeMapping.get( errorCode );
	}
	
	private static void initMapping( ) {
		 Map<Integer, ErrorCode> mapping = new HashMap<Integer, ErrorCode>();
		 // values() runs in declaration order and put replaces earlier entries, so a code used
		 // twice maps to its last constant; 15 belongs to both WAIT_APPROVED_EXCEPTION and
		 // FORBIDDEN and therefore looks up as FORBIDDEN.
		 for( ErrorCode s : values() ) {
			 mapping.put( s.mErrorCode, s );
		 }
		 mErrorCodeMapping = mapping;
	}

	/**
	 * This overloads equals rather than overriding Object.equals, so it is used only when the
	 * argument's static type is ErrorCode; it returns true only when both the HTTP status and the
	 * error code match, and false for null.
	 */
	public boolean equals( ErrorCode compare ) {
		return compare != null && compare.mHttpCode == mHttpCode && compare.mErrorCode == mErrorCode;
	}
}
