/*
 * Class with no fields or methods; it holds no configuration values.
 */
package com.gallador.mobile.topnews.config;

public class Configs {
}
