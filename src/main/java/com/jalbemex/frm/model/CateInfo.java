/*
 * Serializable marker type with a fixed version id and no fields yet.
 */
package com.jalbemex.frm.model;

import java.io.Serializable;

/**
 * 室内POI类别信息
 */
public class CateInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
