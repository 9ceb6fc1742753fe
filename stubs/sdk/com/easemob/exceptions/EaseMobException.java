// Stand-in for the Easemob (环信) chat SDK: its checked exception.
package com.easemob.exceptions;

public class EaseMobException extends Exception
{
	private static final long serialVersionUID = 1L;

	public EaseMobException(String message)
	{
		super(message);
	}
}
