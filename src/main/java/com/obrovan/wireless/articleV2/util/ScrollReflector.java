/*
 * Reads a view's vertical scroll offset, extent and range by calling View's protected compute
 * methods through reflection. findMethod searches from the runtime class upward, so an override in
 * a subclass is found before the base version. A failed call is thrown to the caller, and a method
 * that is never found leads to a NullPointerException at invoke.
 */
package com.obrovan.wireless.articleV2.util;

import android.view.View;

import java.lang.reflect.Method;

public class ScrollReflector {

    // This method returns the vertical scroll offset of the view
    public static int reflectVerticalScrollOffset(View webView) throws Exception {
        Method method = findMethod(webView.getClass(), "computeVerticalScrollOffset");
        // The reflective call returns a boxed Integer, which is unboxed to int.
        return (Integer) method.invoke(webView);
    }

    public static int reflectVerticalScrollExtent(View webview) throws Exception {
        Method method = findMethod(webview.getClass(), "computeVerticalScrollExtent");
        return (Integer) method.invoke(webview);
    }

    // This method returns the vertical scroll range of the view
    public static int reflectVerticalScrollRange(View webview) throws Exception{
        Method method = findMethod(webview.getClass(), "computeVerticalScrollRange");
        method.setAccessible(true);
        return (Integer) method.invoke(webview);
    }

    /**
     * getDeclaredMethod sees only methods declared on that exact class, so a miss recurses to the
     * superclass. For example, a custom view that does not declare the method passes the search to
     * its parent, and so on, until a class that does. The result is null once the top of the
     * hierarchy is passed.
     */
    private static Method findMethod(Class<?> clz, String methodName, Class<?>... parameterType) {
        Method m = null;
        try {
            m = clz.getDeclaredMethod(methodName, parameterType);
        } catch (NoSuchMethodException e) {
            // ignore exception
        }
        if (m != null) {
            m.setAccessible(true);
            return m;
        } else if (clz.getSuperclass() != null) {
            // 如果没找到，就继续从父类找
                return  findMethod(clz.getSuperclass(), methodName,
                        parameterType);
            }
            return null;
        }
    }
