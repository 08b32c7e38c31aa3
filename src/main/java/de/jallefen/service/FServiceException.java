package de.jallefen.service;

import de.jallefen.serialport.FException;
import de.jallefen.app.FAppError;

/**
 * Wirft einen FAppError als Exception.
 *
 */
public abstract class FServiceException extends FException {

    private static final long serialVersionUID = -7964405294619606689L;

    /**
     * AppError welcher Dieser Exception zu Grunde liegt.
     */
    private FAppError       mAppError;
    
    /**
     * pAppError must not be null; its message becomes the exception message.
     */
    public FServiceException(FAppError pAppError) {

        super(pAppError.getMessage());
        
        this.mAppError = pAppError;
    }
    
    /**
     * Liefert den @see FAppError, welcher dieser Exception zu Grunde liegt.
     * @return der AppError, welcher dieser Exception zu Grunde liegt.
     */
    public FAppError getAppError() {
        return mAppError;
    }
}
