/*
 * Holds one opened package entry as plain fields set one by one. Only the owner ID and the
 * remaining count can be read back. The package name and server name can be written but have no
 * getter here.
 */
package com.zentavel.model;

/**
 * 用户已开通的套餐（服务包）信息，来自 FEE_PACKAGE_CANDO 的 list
 *
 */
public class PackageDetail {
	private String packageName;		// 套餐名
	private String packageOwnerId;	// 用户开通的套餐ID
	private String serverName;		// 服务名
	private int serverNum;			// 剩余次数，小于0为不限次

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getPackageOwnerId() {
		return packageOwnerId;
	}
	public void setPackageOwnerId(String packageOwnerId) {
		this.packageOwnerId = packageOwnerId;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public int getServerNum() {
		return serverNum;
	}
	public void setServerNum(int serverNum) {
		this.serverNum = serverNum;
	}

}
