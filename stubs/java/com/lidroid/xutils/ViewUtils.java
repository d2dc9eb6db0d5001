// Stand-in for xUtils 2's ViewUtils: injects @ViewInject fields and wires @OnClick methods by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtils {

	private interface Finder {
		View find(int id);
	}

	public static void inject(final Activity activity) {
		inject(activity, new Finder() {
			public View find(int id) {
				return activity.findViewById(id);
			}
		});
	}

	public static void inject(final View view) {
		inject(view, new Finder() {
			public View find(int id) {
				return view.findViewById(id);
			}
		});
	}

	private static void inject(final Object handler, Finder finder) {
		java.util.LinkedList<Class<?>> chain = new java.util.LinkedList<Class<?>>();
		for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass())
			chain.addFirst(c); // superclasses first, so a subclass's wiring wins
		for (Class<?> c : chain) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject vi = field.getAnnotation(ViewInject.class);
				if (vi == null)
					continue;
				View v = finder.find(vi.value());
				if (v == null)
					continue;
				try {
					field.setAccessible(true);
					field.set(handler, v);
				} catch (Exception e) {
					// A field that cannot be set makes this stub throw, unlike xUtils, which logs
					// the failure and goes on injecting.
					throw new RuntimeException("cannot inject " + field, e);
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick oc = method.getAnnotation(OnClick.class);
				if (oc == null)
					continue;
				method.setAccessible(true);
				for (int id : oc.value()) {
					View v = finder.find(id);
					if (v == null)
						continue;
					v.setOnClickListener(new View.OnClickListener() {
						public void onClick(View clicked) {
							try {
								method.invoke(handler, clicked);
							} catch (java.lang.reflect.InvocationTargetException e) {
								Throwable t = e.getCause();
								if (t instanceof RuntimeException)
									throw (RuntimeException) t;
								if (t instanceof Error)
									throw (Error) t;
								throw new RuntimeException(t);
							} catch (IllegalAccessException e) {
								throw new RuntimeException(e);
							}
						}
					});
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		String n = c.getName();
		return n.startsWith("android.") || n.startsWith("java.");
	}
}
