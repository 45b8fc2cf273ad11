/*
 * Converts between files and URIs and starts APK installation. getFilePath turns a content URI
 * served by a FileProvider back into an absolute path. It does this by scanning installed packages
 * for the provider that owns the URI's authority, then calling FileProvider's private
 * path-strategy methods by reflection; any other URI simply returns its path. getIntent and
 * parseFile go the other way: on Android N and above they wrap a file in a FileProvider URI whose
 * authority is the package name plus ".fileProvider", and below N they use a file URI.
 * installUriPackagesAPK builds the install intent and starts it, posting any failure to
 * BusinessBus.
 */
package com.sybevik.jianshu.common.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.content.FileProvider
import com.sybevik.jianshu.common.AppContext
import java.io.File
import java.lang.reflect.InvocationTargetException
import jianshu.foundation.AppState
import jianshu.foundation.bus.BusinessBus

class UriUtil {

    companion object {
        private fun getFilePath(context: Context, uri: Uri?): String? {
            if (uri == null){
                return null
            }
            // The reflective lookup runs only for content URIs on N and above; any other URI,
            // including a content URI below N, returns uri.path.
            if (uri.toString().startsWith("content://", true) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // GET_PROVIDERS fills in provider info for each package; packages without
                // providers are skipped.
                context.packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS)?.forEach { packageInfo ->
                    val providers = packageInfo.providers ?: return@forEach
                    for (providerInfo in providers) {
                        // Only the first provider whose authority matches is examined; the break
                        // below ends the inner loop, but the outer forEach goes on to scan the
                        // remaining packages.
                        if (uri.authority == providerInfo.authority) {
                            if (providerInfo.name.equals(FileProvider::class.java.name, true)) {
                                try {
                                    // getPathStrategy is a private static method, so it is made
                                    // accessible and invoked with a null receiver; it returns the
                                    // strategy built from the provider's path configuration.
                                    val getPathStrategy = FileProvider::class.java
                                        .getDeclaredMethod("getPathStrategy", Context::class.java, String::class.java)
                                    if (getPathStrategy != null) {
                                        getPathStrategy.isAccessible = true
                                        val invoke = getPathStrategy.invoke(null, context, uri.authority)
                                        if (invoke != null) {
                                            // PathStrategy is a nested type of FileProvider; its
                                            // getFileForUri maps the URI back onto the configured
                                            // root directories.
                                            val getFileForUri = Class
                                                .forName(FileProvider::class.java.name + "\$PathStrategy")
                                                .getDeclaredMethod("getFileForUri", Uri::class.java)
                                            getFileForUri.isAccessible = true
                                            val invoke1 = getFileForUri.invoke(invoke, uri)
                                            if (invoke1 is File) {
                                                return invoke1.absolutePath
                                            }
                                            // A strategy that yields no File returns null, which
                                            // differs from the empty string returned when no
                                            // provider resolves.
                                            return null
                                        }
                                    }
                                } catch (e: NoSuchMethodException) {
                                    e.printStackTrace()
                                } catch (e: InvocationTargetException) {
                                    e.printStackTrace()
                                } catch (e: IllegalAccessException) {
                                    e.printStackTrace()
                                } catch (e: ClassNotFoundException) {
                                    e.printStackTrace()
                                }

                            } else {
                                // A matching provider that is not a FileProvider is only logged.
                                Log.e("tag", providerInfo.toString())
                            }

                            break
                        }
                    }
                }
                // An empty string means a content URI whose owning FileProvider could not be used
                // to produce a path.
                return ""
            } else {
                return uri.path
            }
        }

        fun getFilePathFromUri(uri: Uri?): String? {
            // Uses the application-wide context from AppState, so callers need no Context of their
            // own.
            return getFilePath(AppState.getContext(), uri)
        }

        fun getIntent(context: Context, filePath: String?): Intent {
            val intent: Intent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From N on, the installer receives a content URI together with a read grant.
                intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                intent.setDataAndType(FileProvider.getUriForFile(context, context.packageName + ".fileProvider", File(filePath)), "application/vnd.android.package-archive") // 对应AndroidManifest中provider节点的android:authorities属性
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // NEW_TASK lets this intent be started from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            } else {
                intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.parse("file://$filePath"), "application/vnd.android.package-archive")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            return intent
        }

        fun installUriPackagesAPK(context: Context?, filePath: String?) {
            try {
                filePath?.let {
                    // An empty path returns before any intent is built, and a null path or null
                    // context does nothing.
                    if (it.isEmpty()) {
                        return
                    }

                    context?.startActivity(getIntent(context, it))
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                // Any Throwable, such as no activity handling the intent or FileProvider rejecting
                // a path outside its roots, is printed and posted on the bus instead of being
                // rethrown.
                BusinessBus.post(null, "mainApps/postException2Bugly", e)
            }

        }

        fun parseFile(file: File): Uri? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return try {
                    val context = AppContext.getContext()
                    // getUriForFile throws for a file outside the provider's configured paths; the
                    // catch then falls back to a file URI.
                    FileProvider.getUriForFile(context, AppContext.getContext().packageName + ".fileProvider", file)
                } catch (e: Exception) {
                    BusinessBus.post(null, "mainApps/postException2Bugly", e)
                    Uri.fromFile(file)
                }
            }
            return Uri.fromFile(file)
        }

    }
}
