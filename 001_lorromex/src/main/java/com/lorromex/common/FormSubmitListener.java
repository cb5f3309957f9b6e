package com.lorromex.common;

/**
 * Receives the data of a submitted HTML form, with the form's action.
 */
public interface FormSubmitListener {
	void submit(String action, String params);
}
