/*
 * Empty Serializable type: only serialVersionUID 1, no data fields.
 */
package com.jalbemex.common.model;

import java.io.Serializable;

/**
 * 建筑物信息
 */
public class BuildInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
