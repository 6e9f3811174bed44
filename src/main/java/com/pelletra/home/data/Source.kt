/*
 * Reads phone contacts from the Android contacts provider into Contactor name and number pairs. A
 * missing permission, a null cursor, missing columns and a failed query all end in an empty list
 * rather than a thrown error. Callers therefore cannot tell an empty address book from a failed
 * read, except through the log.
 */
package com.pelletra.home.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.provider.ContactsContract
import android.util.Log
import androidx.core.content.ContextCompat
import com.pelletra.home.entity.Contactor

/**
 * 联系人数据源
 */
object Source {
    private const val TAG = "Source"

    // 获取通信录
    fun getContactor(context: Context): List<Contactor> {
        // Checking before the query turns a denied permission into an empty result. The
        // SecurityException catch below still handles the provider refusing access.
        val hasPerm = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED
        if (!hasPerm) {
            Log.w(TAG, "getContactor: READ_CONTACTS not granted, return empty")
            return emptyList()
        }

        val contentResolver = context.contentResolver
        return try {
            // This queries the Phone data table, so a contact with several numbers returns one row
            // per number and appears several times. The null selection and sort order mean all
            // rows come back in provider order.
            val cursor: Cursor? = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
                ),
                null,
                null,
                null
            )

            cursor ?: return emptyList()
            // use closes the cursor on every exit, including the early return@use and any
            // exception caught below.
            cursor.use { c ->
                val nameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                val numberIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                if (nameIndex < 0 || numberIndex < 0) {
                    Log.w(TAG, "getContactor: column index missing, name=$nameIndex number=$numberIndex")
                    return@use emptyList()
                }
                val list = mutableListOf<Contactor>()
                while (c.moveToNext()) {
                    // Rows with a null name or number are skipped, not turned into empty strings.
                    val contactName = c.getString(nameIndex) ?: continue
                    val contactNumber = c.getString(numberIndex) ?: continue
                    // Only spaces are stripped; for example, "555 0100" becomes "5550100", while
                    // dashes and other separators remain.
                    val name = contactName.replace(" ", "")
                    val number = contactNumber.replace(" ", "")
                    // A value made only of spaces becomes empty after stripping, so its row is
                    // dropped.
                    if (name.isNotEmpty() && number.isNotEmpty()) {
                        list.add(Contactor(name, number))
                    }
                }
                list
            }
        } catch (e: SecurityException) {
            Log.w(TAG, "getContactor: security exception", e)
            emptyList()
        } catch (e: Exception) {
            Log.w(TAG, "getContactor: query failed", e)
            emptyList()
        }
    }
}
