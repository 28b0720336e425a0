/*
 * Holds a weakly referenced implementation of interface T and, when none is set or it has been
 * collected, hands back a dynamic proxy whose methods return null, so callers can invoke it
 * without null checks.
 */
package com.belsavia.yourlifeyourvoice.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class Delegate<T> {
	private final Class<T> clazz;

	private WeakReference<T> delegate;
	private InvocationHandler handler;
	/**
	 * A strong reference that keeps the fallback proxy alive, since delegate holds it only weakly.
	 */
	private T proxy;

	public Delegate(Class<T> clazz) {
		this.clazz = clazz;

		handler = new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				return null;
			}
		};

		set(null);
	}

	public void set(T value) {
		if (value == null) {
			value = (T)Proxy.newProxyInstance(
				clazz.getClassLoader(), 
				new Class[] { clazz }, 
				handler);
			proxy = value;
		}
		else
			proxy = null;

		delegate = new WeakReference<T>(value);
	}

	public T get() {
		T t = delegate.get();
		if (t == null) {
			set(null);
			t = proxy;
		}
		return t;
	}
}
