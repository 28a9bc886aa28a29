/*
 * Checked exception for an expression syntax error, whose five constructors each pass their
 * arguments unchanged to the matching Exception constructor.
 */
package se.ixvotia.imt.mi.snomedct.expression.tools;

public class ExpressionSyntaxError extends Exception 
{
	private static final long serialVersionUID = -1016502172502053247L;

	public ExpressionSyntaxError()
	{
		super();
	}
	
    public ExpressionSyntaxError(String message) 
    {
	       super(message);
	}
	
    public ExpressionSyntaxError(Throwable cause) 
    {
	       super(cause);
	}

    public ExpressionSyntaxError(String message, Throwable cause) 
    {
	       super(message, cause);
	}

    /**
     * With writableStackTrace false no stack trace is filled in, and with enableSuppression false
     * suppressed exceptions are not recorded.
     */
    public ExpressionSyntaxError(String message, Throwable cause,
		              boolean enableSuppression,
		              boolean writableStackTrace)
    {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
