package com.privomex.parking;

import java.io.Serializable;

/**
 * Base of the parking beans, so they can travel in intent extras and bundles.
 */
public class SerializableModel implements Serializable {
	private static final long serialVersionUID = 1L;
}
