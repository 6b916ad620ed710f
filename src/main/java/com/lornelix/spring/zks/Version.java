package com.lornelix.spring.zks;

/**
 * 版本信息
 *
 */
public class Version {
	/** The version (package) of this ZK Component */
	public static final String UID = "0.1.0-SNAPSHOT";
}
