/*
 * Limit periods, each carrying a Russian display label; getById finds a constant by that label and
 * throws IllegalArgumentException for any other value, null included.
 */
package com.cyrarex.pws.blogic;

public enum TypeLim {

	D("Суточный"),
	W("Недельный"),
	M("Месячный"),
	UNLIM("Неограниченно");
	
	private String id; 
	
	TypeLim(String typeLim){
		id=typeLim;
	}
	
	public String getId(){
		return id;
	}
	
	public static TypeLim getById(String id) {
		for(TypeLim typeLim : values()) {
			if( typeLim.getId().equals(id) ) return typeLim;
		}
		throw new IllegalArgumentException("No such limit type: " + id);
	}
}
