// Stands in for the consent SDK's FormError (not served): why gathering consent failed.
package com.google.android.ump;

public interface FormError {
	int getErrorCode();

	String getMessage();
}
