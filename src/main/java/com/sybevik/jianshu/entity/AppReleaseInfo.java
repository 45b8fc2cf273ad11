/*
 * Describes one app release: version string, notes, download link, name, build number and package
 * checksum.
 */
package com.sybevik.jianshu.entity;

public class AppReleaseInfo extends BaseResponData {
	/**
	 * 版本号,用于比较版本号进行升级提醒,例如:5.2.0
	 */
	public String version;
	/**
	 * 升级版本信息
	 */
	public String release_note;
	/**
	 * APP下载路径
	 */
	public String link;
	/**
	 * App名称
	 */
	public String name;
	/**
	 * Build编号
	 */
	public long build;
	/**
	 * app安装包校验码
	 */
	public String sha256;
}
