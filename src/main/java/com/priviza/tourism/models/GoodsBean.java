/*
 * Serializable item of five strings: id, title, jifen, neirong and img.
 */
package com.priviza.tourism.models;

import java.io.Serializable;

public class GoodsBean implements Serializable {
	public String id;
	public String title;
	public String jifen;
	public String neirong;
	public String img;
	
	/**
	 * Prints all five fields in declared order.
	 */
	@Override
	public String toString() {
		return "GoodsBean [id=" + id + ", title=" + title + ", jifen=" + jifen
				+ ", neirong=" + neirong + ", img=" + img + "]";
	}

}
