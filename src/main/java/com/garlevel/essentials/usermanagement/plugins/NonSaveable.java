/*
 * Holds two private string fields, Name and fatherName, both starting as null.
 */
package com.garlevel.essentials.usermanagement.plugins;

public class NonSaveable {

	private String Name = null;

	private String fatherName = null;

}
