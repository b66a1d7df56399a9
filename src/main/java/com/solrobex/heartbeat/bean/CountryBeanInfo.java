package com.solrobex.heartbeat.bean;

/**
 * A country calling code (without "+") and the country's name, from raw/countries.
 */
public class CountryBeanInfo {

	private String code;

	private String name;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
