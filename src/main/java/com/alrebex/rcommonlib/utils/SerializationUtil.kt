/*
 * Turns Serializable objects into Base64 text with Java object serialization and back, writes text
 * files as UTF-8, deletes files, and closes streams without throwing. serialize and deserialize
 * form a pair: both use Base64 flag 0 (DEFAULT), so text made by one is what the other expects.
 * Failures in these two are printed and become null rather than exceptions.
 */
package com.alrebex.rcommonlib.utils

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStreamWriter
import java.io.Serializable

object SerializationUtil {

    @JvmStatic
    fun deleteFile(file: File) {
        // A failed delete is only logged, so callers cannot tell it apart from success.
        if (!file.delete()) {
            RXLogUtil.d("Could not delete file: $file")
        }
    }

    fun <T : Serializable> deserialize(clazz: Class<T>, str: String?): T? {
        if (str == null) {
            return null
        }
        try {
            ObjectInputStream(ByteArrayInputStream(Base64.decode(str, 0))).use {
                val obj = it.readObject()
                // A stream holding some other type yields null instead of a ClassCastException.
                if (clazz.isInstance(obj)) {
                    return clazz.cast(obj)
                }
                return null
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        if (closeable == null) {
            return
        }
        try {
            closeable.close()
        } catch (ignored: IOException) {
        }
    }

    fun serialize(serializable: Serializable): String? {
        val byteArrayOutputStream = ByteArrayOutputStream()
        try {
            ObjectOutputStream(byteArrayOutputStream).use {
                it.writeObject(serializable)
                return Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun writeText(file: File, content: String) {
        // FileOutputStream truncates an existing file. A failing write or flush propagates as
        // IOException, while a failure on close is swallowed.
        val writer = OutputStreamWriter(
            FileOutputStream(file),
            "UTF-8"
        )
        try {
            writer.write(content)
            writer.flush()
        } finally {
            closeQuietly(writer)
        }

    }
}
