package org.elmelix.connect.api.response;

import org.elmelix.connect.R;

/**
 * Base class for API responses.
 *
 */
public abstract class BaseResponse {

	public static final int ERROR_NONE                = 0;  // error code for no error
	public static final int ERROR_IO_EXCEPTION        = 1;
	public static final int ERROR_MESSAGE_IO_EXCEPTION = R.string.error_io_exception;
	
	/** Error code **/
	public int error                         = ERROR_NONE;

	/** If there is an error, this may be non-zero */
	public int errorMessageResId;
}
