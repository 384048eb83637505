/*
 * Declares an empty utility class with no fields or methods.
 */
package com.garlevel.essential.utils;

public class SchedulerUtils
{
}
