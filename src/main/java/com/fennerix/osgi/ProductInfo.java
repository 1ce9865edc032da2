/*
 * Reads the running Eclipse product's name, id and properties through Platform.getProduct, asking
 * again on every call. Build values starting with "$" are treated as dev mode: text getters report
 * "dev mode" and the revision and time getters report null. getReport gathers the non-null values
 * into a map under fixed keys.
 */
package com.fennerix.osgi;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;

/**
 * Static accessors over the running Eclipse product and its properties. Without a defined
 * product each gives null, and the report is empty.
 */
public class ProductInfo
{
	public static String getName()
    {
        IProduct product = Platform.getProduct();
        return product == null ? null : product.getName();
    }

	public static String getVariant()
    {
		final String productName = getName();
		// The variant is the rest of the name after a fixed prefix, trimmed and lower-cased, so
		// the prefix followed by " Pro" gives "pro"; names without the prefix give null.
		if( productName != null && productName.startsWith("vScope") ) {
			final String variant = productName.substring("vScope".length());
			return variant.trim().toLowerCase();
		}
		
		return null;
    }

	public static String getId()
    {
	    IProduct product = Platform.getProduct();
	    return product == null ? null : product.getId();
    }

	public static String getVersion()
    {
	    return getProperty("version");
    }

	public static String getBuild()
    {
	    String buildNumber = getProperty("build");
	    if (buildNumber != null && buildNumber.startsWith("$"))
	    	buildNumber = "dev mode";
        return buildNumber;
    }

	public static Long getBuildRevision()
    {
	    String buildRevision = getProperty("buildRevision");
        if( buildRevision == null )
        {
        	return null;
        }
        if (buildRevision != null && buildRevision.startsWith("$"))
        	return null;
        try
        {
            // A value that is not a whole number gives null instead of an exception.
            return Long.parseLong(buildRevision);
        } catch (NumberFormatException ex)
        {
        	return null;
        }
    }

	public static Date getBuildTime()
    {
	    String buildDateStr = getProperty("buildTime");
        if( buildDateStr == null )
        {
        	return null;
        }
        if (buildDateStr != null && buildDateStr.startsWith("$"))
        	return null;
        // A new format on each call, so no instance is shared between threads; the text is read in
        // the default time zone.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        try
        {
	        return format.parse(buildDateStr);
        } catch (ParseException ex)
        {
        	return null;
        }
    }
	
	public static String getBuildType()
    {
	    String buildType = getProperty("buildType");
	    if (buildType != null && buildType.startsWith("$"))
	    	buildType = "dev mode";
	    return buildType;
    }
	
	private static String getProperty(String key)
    {
	    IProduct product = Platform.getProduct();
	    return product == null ? null : product.getProperty(key);
    }

	public static Map<String,Object> getReport() {
		Map<String,Object> info = new HashMap<>();
		// Each getter runs twice, once to test and once to store; build time and build type are
		// not part of the report.
		if (getName() != null) info.put("productName", getName());
		if (getVariant() != null) info.put("productVariant", getVariant());
		if (getId() != null) info.put("productId", getId());
		if (getVersion() != null) info.put("productVersion", getVersion());
		if (getBuild() != null) info.put("productBuild", getBuild());
		if (getBuildRevision() != null) info.put("productBuildRevision", getBuildRevision());
		return info;
	}
	
}
