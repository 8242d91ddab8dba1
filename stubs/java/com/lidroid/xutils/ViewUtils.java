// Stand-in for xUtils 2 (com.lidroid.xutils) ViewUtils: sets every @ViewInject field to the view with that id.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object handler, View view) {
		for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				field.setAccessible(true);
				try {
					field.set(handler, view.findViewById(viewInject.value()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
