// Stand-in for Aspose.Email's TimeoutException: thrown by the ImapClient stand-in when the server does not answer in time.
package com.aspose.email;

public class TimeoutException extends RuntimeException {
	TimeoutException(String message, Throwable cause) {
		super(message, cause);
	}
}
