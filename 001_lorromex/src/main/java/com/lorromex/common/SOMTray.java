/*
 * Holds two nested enums: StartType, whose constants display as readable labels, and Params, a
 * list of constant names.
 */
package com.lorromex.common;

public class SOMTray {

public enum StartType{
	nothing("Nothing"),
	recordings("Open ProTools Window"),
	recorder("Start Screen Recorder"),
	shot("Take Screen Shot")
	;

	private StartType(String display){
		this.display = display;
	}
	private String display;
	@Override
	public String toString(){
		return this.display;
	}
}

enum Params {
		args, session, lmo, sessionSetTime, clickStartType, runAtStartUp, hotkeyMap, numLastScreenShots, commandServerPort;
	}
}
