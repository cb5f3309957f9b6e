package com.lorromex.common;

/**
 * Names are lower case, so valueOf needs the exact text.
 */
public enum AppConstants$Command { open, startRecording, exit};
