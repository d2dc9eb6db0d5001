/*
 * Holds one entry with a long id, content text, PC and mobile-web URLs and paths, a name, an int
 * sequence, and the width and height of its wap image, each behind a getter and setter.
 */
package com.privomex.gangwanapp.entity;

public class MainGoodsFL {

	 private long id;
	 
	 private String content;
	 
	 private String pc_url;
	 
	 private String wap_url;
	 
	 private String path;
	 
	 /**
	  * The sequence is an int, so comparing two entries by it orders them numerically, with 9
	  * before 10.
	  */
	 private int gf_sequence;
	 
	 private String pc_path;
	 
	 private String gf_name;
	 
	/**
	 * Height and width are plain ints that stay 0 until set. An aspect ratio such as h/w needs a
	 * nonzero width and float division, because 300/600 in int arithmetic gives 0.
	 */
	private int wap_image_h;
	
	private int wap_image_w; 

	public int getWap_image_h() {
		return wap_image_h;
	}

	public int getWap_image_w() {
		return wap_image_w;
	}

	public void setWap_image_h(int wap_image_h) {
		this.wap_image_h = wap_image_h;
	}

	public void setWap_image_w(int wap_image_w) {
		this.wap_image_w = wap_image_w;
	}

	public String getContent() {
		return content;
	}

	public String getGf_name() {
		return gf_name;
	}

	public int getGf_sequence() {
		return gf_sequence;
	}

	public long getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public String getPc_path() {
		return pc_path;
	}

	public String getPc_url() {
		return pc_url;
	}

	public String getWap_url() {
		return wap_url;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setGf_name(String gf_name) {
		this.gf_name = gf_name;
	}

	public void setGf_sequence(int gf_sequence) {
		this.gf_sequence = gf_sequence;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setPc_path(String pc_path) {
		this.pc_path = pc_path;
	}

	public void setPc_url(String pc_url) {
		this.pc_url = pc_url;
	}

	public void setWap_url(String wap_url) {
		this.wap_url = wap_url;
	}

	/**
	 * Leaves out wap_image_h and wap_image_w, so two entries that differ only in image size print
	 * the same.
	 */
	@Override
	public String toString() {
		return "MainGoodsFL [id=" + id + ", content=" + content + ", pc_url="
				+ pc_url + ", wap_url=" + wap_url + ", path=" + path
				+ ", gf_sequence=" + gf_sequence + ", pc_path=" + pc_path
				+ ", gf_name=" + gf_name + "]";
	}
}
