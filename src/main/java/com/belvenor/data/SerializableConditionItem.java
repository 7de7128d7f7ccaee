/*
 * Serializable bean carrying one set of search conditions (genre, area and sub-area, and sub-genre
 * choices) so they can travel as a single object. Fields start null, and the setters store values
 * unchanged. subGenreMap is a TreeMap of strings, and both TreeMap and String are Serializable, so
 * the whole object can be serialized.
 */
package com.belvenor.data;

import java.io.Serializable;
import java.util.TreeMap;

public class SerializableConditionItem implements Serializable {
	/**
	 * Static and not final, so any code can reassign this key; being static, it is not part of the
	 * serialized state.
	 */
	public static String SERIALIZABLE_CONDITION_NAME = "SerializableConditionItem";
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String genreType;
	private String genreCode;
	private String genreName;
	private String Area2CodeName;
	private String Area2Code;
	private String SubAreaCode;	
	private TreeMap<String,String> subGenreMap;
	private String SubGenreCode;
	private String SubAreaName;
	
	public String getGenreType() {
		return genreType;
	}
	
	public void setGenreType(String genreType) {
		this.genreType = genreType;
	}
	
	public String getGenreCode() {
		return genreCode;
	}

	public void setGenreCode(String genreCode) {
		this.genreCode = genreCode;
	}
	
	public String getGenreName() {
		return genreName;
	}
	
	public void setGenreName(String genreName) {
		this.genreName = genreName;
	}
		
	public String getArea2CodeName() {
		return Area2CodeName;
	}
	
	public void setArea2CodeName(String area2CodeName) {
		this.Area2CodeName = area2CodeName;
	}
	
	public String getArea2Code() {
		return Area2Code;
	}
	
	public void setArea2Code(String area2Code) {
		this.Area2Code = area2Code;
	}
	
	public String getSubAreaCode() {
		return SubAreaCode;
	}
	
	public void setSubAreaCode(String subAreaCode) {
		this.SubAreaCode = subAreaCode;
	}
	
	public String getSubGenreCode() {
		return SubGenreCode;
	}
	
	public void setSubGenreCode(String subGenreCode) {
		SubGenreCode = subGenreCode;
	}
	
	public TreeMap<String, String> getSubGenreMap() {
		return subGenreMap;
	}

	/**
	 * Stores the caller's map reference, so later changes the caller makes to that map show up
	 * here.
	 */
	public void setSubGenreMap(TreeMap<String, String> subGenreMap) {
		this.subGenreMap = subGenreMap;
	}
		
	public String getSubAreaName() {
		return SubAreaName;
	}
	
	public void setSubAreaName(String subAreaName) {
		this.SubAreaName = subAreaName;
	}
}
