package com.galdazo.util.share.twitter;

/**
 * Signals that no usable Twitter access token is stored. TwitterShare catches it to start sign-in,
 * and passes one to the callback when sign-in does not return RESULT_OK.
 */
public class TwitterAuthenticationException extends Exception {
	
	/**
	 * A fixed serial version id keeps serialized instances readable while the class shape stays
	 * compatible.
	 */
	private static final long serialVersionUID = -5967182771701597967L;
	
	/**
	 * Constructs a new {@code TwitterAuthenticationException} that includes the
	 * current stack trace.
	 */
	public TwitterAuthenticationException() 
	{
	}

	/**
	 * Constructs a new {@code TwitterAuthenticationException} with the current
	 * stack trace and the specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public TwitterAuthenticationException(String detailMessage) 
	{
		super(detailMessage);
	}

	/**
	 * Constructs a new {@code TwitterAuthenticationException} with the current
	 * stack trace and the specified cause.
	 * 
	 * @param throwable
	 *            the cause of this exception.
	 */
	public TwitterAuthenticationException(Throwable throwable) 
	{
		super(throwable);
	}

	/**
	 * Constructs a new {@code TwitterAuthenticationException} with the current
	 * stack trace, the specified detail message and the specified cause.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 * @param throwable
	 *            the cause of this exception.
	 */
	public TwitterAuthenticationException(String detailMessage,
			Throwable throwable) 
	{
		super(detailMessage, throwable);
	}


}
