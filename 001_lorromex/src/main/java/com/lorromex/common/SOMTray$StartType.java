package com.lorromex.common;

public enum SOMTray$StartType{
	nothing("Nothing"),
	recordings("Open ProTools Window"),
	recorder("Start Screen Recorder"),
	shot("Take Screen Shot")
	;

	private SOMTray$StartType(String display){
		this.display = display;
	}
	private String display;
	@Override
	public String toString(){
		// Lists show the display label, but valueOf still needs the constant name.
		return this.display;
	}
}
