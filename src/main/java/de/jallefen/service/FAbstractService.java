package de.jallefen.service;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;

/**
 * Abstract Basisfunktionalit?t f?r Services
 *
 */
public abstract class FAbstractService {

	/**
	 * Logger
	 */
	protected FLogger mLogger = FLoggerFactory.getLogger(this.getClass());
}
