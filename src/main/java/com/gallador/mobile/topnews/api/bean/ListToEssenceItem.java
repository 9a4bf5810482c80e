/*
 * Empty Serializable type with no fields or methods.
 */
package com.gallador.mobile.topnews.api.bean;

import java.io.Serializable;

public class ListToEssenceItem implements Serializable {
}
