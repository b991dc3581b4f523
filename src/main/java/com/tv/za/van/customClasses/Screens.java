/*
 * Holds a name and an instance number with getters and setters; the number is zero until it is
 * set.
 */
package com.tv.za.van.customClasses;

public class Screens {
	private String name;
	private int instanceNumber;
	
	public int GetInstanceNumber(){
		return instanceNumber;
	}
	
	public String GetName(){
		return name;
	}
	
	public void SetInstanceNumber(int instanceNumber){
		this.instanceNumber = instanceNumber;
	}
	
	public void SetName(String name){
		this.name = name;
	}
	
}
