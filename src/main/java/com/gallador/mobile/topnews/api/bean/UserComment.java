/*
 * Serializable type holding only a fixed serialVersionUID.
 */
package com.gallador.mobile.topnews.api.bean;

import java.io.Serializable;

public class UserComment implements Serializable{
	private static final long serialVersionUID = -7068959610333686915L;
}
