// Stand-in for the Easemob chat SDK's com.easemob.exceptions.EaseMobException: thrown by the
// in-process chat service stand-in when a contact operation cannot be done.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
