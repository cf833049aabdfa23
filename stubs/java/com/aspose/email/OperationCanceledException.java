// Stand-in for Aspose.Email's OperationCanceledException: thrown by the ImapClient stand-in when the connection is lost.
package com.aspose.email;

public class OperationCanceledException extends RuntimeException {
	OperationCanceledException(String message, Throwable cause) {
		super(message, cause);
	}
}
