/*
 * Wraps a context and keeps reporting the class loader that the base context had at construction.
 */
package app.classloader

import android.content.Context
import android.content.ContextWrapper

class ClassLoaderContext(baseContext: Context) : ContextWrapper(baseContext) {
    private var classLoader: ClassLoader? = null

    init {
        classLoader = baseContext.classLoader
    }

    override fun getClassLoader(): ClassLoader? {
        return classLoader
    }
}
