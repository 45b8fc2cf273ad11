/*
 * Creates views from layout tag names by reflection, calling each class's (Context, AttributeSet)
 * constructor. createViewFromTag resolves the class name and fills the shared argument array.
 * createView looks up or loads the constructor and caches it by name.
 */
package com.sybevik.jianshu.common.base.theme2

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.collection.ArrayMap
import java.lang.reflect.Constructor

object ViewProducer {

    private val mConstructorArgs = arrayOfNulls<Any>(2)

    /**
     * Keyed by the name as written in the tag, without prefix. A constructor found under
     * android.widget. therefore serves later lookups of that name whatever prefix is passed.
     */
    private val sConstructorMap = ArrayMap<String, Constructor<out View>>()

    private val sConstructorSignature = arrayOf(Context::class.java, AttributeSet::class.java)

    private val sClassPrefixList = arrayOf("android.widget.", "android.view.", "android.webkit.")

    /**
     * 通过反射创建View对象
     * @param context
     * @param name
     * @param prefix
     * @return
     */
    private fun createView(context: Context, name: String, prefix: String?): View? {
        var constructor: Constructor<out View>? = sConstructorMap.get(name)

        try {
            if (constructor == null) {
                val clazz = context.classLoader
                        .loadClass(if (prefix != null) prefix + name else name)
                        .asSubclass(View::class.java)
                constructor = clazz.getConstructor(*sConstructorSignature)
                sConstructorMap[name] = constructor
            }
            constructor!!.isAccessible = true
            return constructor.newInstance(*mConstructorArgs)
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * 通过反射创建View对象
     * @param context
     * @param name
     * @param attrs
     * @return
     */
    fun createViewFromTag(context: Context, name: String, attrs: AttributeSet): View? {
        var name = name
        // A "view" tag takes its real class name from the class attribute.
        if (name == "view") {
            name = attrs.getAttributeValue(null, "class")
        }
        try {
            mConstructorArgs[0] = context
            mConstructorArgs[1] = attrs
            // Names without a dot try the three prefixes in order. For "View", android.widget.View
            // fails to load, so createView returns null and caches nothing; then android.view.View
            // succeeds.
            if (-1 == name.indexOf('.')) {
                for (prefix in sClassPrefixList) {
                    val view = createView(context, name, prefix)
                    if (view != null) {
                        return view
                    }
                }
                return null
            } else {
                return createView(context, name, null)
            }
        } catch (e: Exception) {
            return null
        } finally {
            // Clearing the arguments in finally stops the array from holding the Context and
            // attributes after the call.
            mConstructorArgs[0] = null
            mConstructorArgs[1] = null
        }
    }

}
