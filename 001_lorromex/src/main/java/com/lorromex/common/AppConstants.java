/*
 * Defines the command names as an enum whose constants are lowercase.
 */
package com.lorromex.common;

public class AppConstants {
public enum Command { open, startRecording, exit};
}
