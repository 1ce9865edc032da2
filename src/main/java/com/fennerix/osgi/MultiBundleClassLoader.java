/*
 * A class loader that, once its parent has failed, searches the classes and resources of all
 * bundles in the framework. findClass and findResource walk the bundles in the order getBundles
 * returns them, skip bundles that are only installed or already uninstalled, and return the first
 * hit.
 */
package com.fennerix.osgi;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class MultiBundleClassLoader extends ClassLoader
{
	private final BundleContext context;
	/**
	 * Holds only successful class lookups; a name that fails is searched across all bundles again
	 * on the next call.
	 */
	private Map<String, Class<?>> cache = new HashMap<>();

	public MultiBundleClassLoader(ClassLoader parent, BundleContext context)
	{
		super(parent);
		this.context = context;
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException
	{
		Class<?> clz = cache.get(name);
		if (clz != null)
			return clz;

		for (Bundle bundle : context.getBundles())
		{
			if (bundle.getState() == Bundle.UNINSTALLED || bundle.getState() == Bundle.INSTALLED)
				continue;

			try
			{
				// A miss in one bundle just moves on to the next; only when all bundles fail is a
				// new ClassNotFoundException thrown.
				clz = bundle.loadClass(name);
				cache.put(name, clz);
				return clz;
			} catch (ClassNotFoundException e)
			{
			}
		}

		throw new ClassNotFoundException(name);
	}

	@Override
	protected URL findResource(String name)
	{
		for (Bundle bundle : context.getBundles())
		{
			if (bundle.getState() == Bundle.UNINSTALLED || bundle.getState() == Bundle.INSTALLED)
				continue;

			URL url = bundle.getResource(name);
			if (url != null)
				return url;
		}

		return null;
	}
}
