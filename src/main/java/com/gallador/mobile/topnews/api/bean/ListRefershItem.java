package com.gallador.mobile.topnews.api.bean;

import java.io.Serializable;

/**
 * The "tap to refresh" row that a news list puts between fresh and older items.
 */
public class ListRefershItem implements Serializable {
    private static final long serialVersionUID = -5405131669350187372L;
}
