/*
 * Groups six series, mamaWeight, mamaLbp, mamaHbp, babyHC, babyHeight and babyWeight, each an Info
 * holding a text, a latest number, a trend and a list of floats. Each Info field is null until its
 * setter runs. Accessors pass references straight through.
 */
package com.ixtenia.android.beans;

import java.util.List;

public class MapBean {

	public Info getMamaWeight() {
		return mamaWeight;
	}
	public void setMamaWeight(Info mamaWeight) {
		this.mamaWeight = mamaWeight;
	}
	public Info getMamaLbp() {
		return mamaLbp;
	}
	public void setMamaLbp(Info mamaLbp) {
		this.mamaLbp = mamaLbp;
	}
	public Info getMamaHbp() {
		return mamaHbp;
	}
	public void setMamaHbp(Info mamaHbp) {
		this.mamaHbp = mamaHbp;
	}
	public Info getBabyHC() {
		return babyHC;
	}
	public void setBabyHC(Info babyHC) {
		this.babyHC = babyHC;
	}
	public Info getBabyHeight() {
		return babyHeight;
	}
	public void setBabyHeight(Info babyHeight) {
		this.babyHeight = babyHeight;
	}
	public Info getBabyWeight() {
		return babyWeight;
	}
	public void setBabyWeight(Info babyWeight) {
		this.babyWeight = babyWeight;
	}
	Info mamaWeight;//体重
	Info mamaLbp;
	Info mamaHbp;
	Info babyHC;
	Info babyHeight;
	Info babyWeight;
	
	/**
	 * This is a non-static inner class, so an Info can only be built through an enclosing MapBean
	 * instance.
	 */
	public class Info{
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public float getLatestNum() {
			return latestNum;
		}
		public void setLatestNum(float latestNum) {
			this.latestNum = latestNum;
		}
		public int getTrend() {
			return trend;
		}
		public void setTrend(int trend) {
			this.trend = trend;
		}
		public List<Float> getList() {
			return list;
		}
		public void setList(List<Float> list) {
			this.list = list;
		}
		String text;
		/**
		 * latestNum is set independently of list, so it need not equal the list's last element.
		 */
		float latestNum;
		int trend;
		List<Float> list;
	}
}
