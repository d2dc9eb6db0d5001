/*
 * Serializable type holding no data, only a fixed serialVersionUID of 1.
 */
package com.jalbemex.common.model;

import java.io.Serializable;

/**
 * 楼层信息
 */
public class Floor implements Serializable {
	private static final long serialVersionUID = 1L;
}
