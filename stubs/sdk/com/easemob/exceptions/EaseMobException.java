// Stand-in for the Easemob chat SDK (not served by any registry): its checked exception, e.g. for an absent message attribute.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
