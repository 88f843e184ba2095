/*
 * Holds one dictionary entry's ten string fields and lets it pass between Android components as a
 * Parcelable. writeToParcel writes the fields in a fixed order, and CREATOR reads them back in
 * that same order into an object built by the private constructor. Any field that is added or
 * moved must therefore change in both places together.
 */
package com.renterix.encyclopedia.database;

import android.os.Parcel;
import android.os.Parcelable;

public class WordInfo implements Parcelable{

	private String wordid;
	private String chword;
	private String enword;
	private String chalphabet;
	private String enalphabet;
	private String chsound;
	private String ensound;
	private String explanation;
	private String picture1;
	private String picture2;
	
	/**
	 * The reads must mirror writeToParcel field by field, because a Parcel carries no field names.
	 */
	public static final Parcelable.Creator<WordInfo> CREATOR = new Parcelable.Creator<WordInfo>(){
		
		@Override
		public WordInfo createFromParcel(Parcel source) {
			WordInfo wordInfo = new WordInfo();
			wordInfo.wordid = source.readString();
			wordInfo.chword = source.readString();
			wordInfo.enword = source.readString();
			wordInfo.chalphabet = source.readString();
			wordInfo.enalphabet = source.readString();
			wordInfo.chsound = source.readString();
			wordInfo.ensound = source.readString();
			wordInfo.explanation = source.readString();
			wordInfo.picture1 = source.readString();
			wordInfo.picture2 = source.readString();
			return wordInfo;
		}

		@Override
		public WordInfo[] newArray(int size) {
			return new WordInfo[size];
		}
		
	};	
	/**
	 * Only the creator uses this, filling the fields straight from the parcel.
	 */
	private WordInfo(){}
	
	/**
	 * Stores every argument as given; nulls are allowed and come back as null after a Parcel round
	 * trip.
	 */
	public WordInfo(String wordid,String chword, String enword,
			String chalphabet, String enalphabet, String chsound,
			String ensound, String explanation, String picture1, String picture2) {
		this.wordid = wordid;
		this.chword = chword;
		this.enword = enword;
		this.chalphabet = chalphabet;
		this.enalphabet = enalphabet;
		this.chsound = chsound;
		this.ensound = ensound;
		this.explanation = explanation;
		this.picture1 = picture1;
		this.picture2 = picture2;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(wordid);
		dest.writeString(chword);
		dest.writeString(enword);
		dest.writeString(chalphabet);
		dest.writeString(enalphabet);
		dest.writeString(chsound);
		dest.writeString(ensound);
		dest.writeString(explanation);
		dest.writeString(picture1);
		dest.writeString(picture2);
	}

	/**
	 * Prints all ten fields, with null fields shown as "null".
	 */
	@Override
	public String toString() {
		return "WordInfo [wordid=" + wordid + ", chword=" + chword + ", enword="
				+ enword + ", chalphabet=" + chalphabet + ", enalphabet="
				+ enalphabet + ", chsound=" + chsound + ", ensound=" + ensound
				+ ", explanation=" + explanation + ", picture1=" + picture1
				+ ", picture2=" + picture2 + "]";
	}
	/**
	 * Plain accessors with no validation; every setter accepts null.
	 */
	public String getWordid() {
		return wordid;
	}

	public void setWordid(String wordid) {
		this.wordid = wordid;
	}
	public String getChword() {
		return chword;
	}
	public void setChword(String chword) {
		this.chword = chword;
	}
	public String getEnword() {
		return enword;
	}
	public void setEnword(String enword) {
		this.enword = enword;
	}
	public String getChalphabet() {
		return chalphabet;
	}
	public void setChalphabet(String chalphabet) {
		this.chalphabet = chalphabet;
	}
	public String getEnalphabet() {
		return enalphabet;
	}
	public void setEnalphabet(String enalphabet) {
		this.enalphabet = enalphabet;
	}
	public String getChsound() {
		return chsound;
	}
	public void setChsound(String chsound) {
		this.chsound = chsound;
	}
	public String getEnsound() {
		return ensound;
	}
	public void setEnsound(String ensound) {
		this.ensound = ensound;
	}
	public String getExplanation() {
		return explanation;
	}
	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}
	public String getPicture1() {
		return picture1;
	}
	public void setPicture1(String picture1) {
		this.picture1 = picture1;
	}
	public String getPicture2() {
		return picture2;
	}
	public void setPicture2(String picture2) {
		this.picture2 = picture2;
	}
	
}
