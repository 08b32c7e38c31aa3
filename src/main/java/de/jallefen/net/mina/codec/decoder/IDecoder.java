package de.jallefen.net.mina.codec.decoder;

/**
 * Common type of the decoders a session's data is handed to.
 */
public interface IDecoder {
}
